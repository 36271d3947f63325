/*
 * Describes one command for a device code, with its sequence number and status.
 */
package brinovex.com.prime.models

data class SyncCommandsResBody(
    val command: String,
    val deviceCode: String,
    val sequenceNo: Int,
    val status: String
)
