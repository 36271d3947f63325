/*
 * Holds a success flag, a message, a fail code and a list of command entries.
 */
package brinovex.com.prime.models

data class SyncCommandsRes(
    val body: List<SyncCommandsResBody>,
    val failCode: Any,
    val message: Any,
    val success: Boolean
)
