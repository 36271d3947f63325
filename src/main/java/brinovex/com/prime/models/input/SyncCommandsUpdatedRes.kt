/*
 * Result shape with a string body and a success flag; failCode and message are typed Any, so they
 * accept any non-null value.
 */
package brinovex.com.prime.models.input

data class SyncCommandsUpdatedRes(
    val body: String,
    val failCode: Any,
    val message: Any,
    val success: Boolean
)
