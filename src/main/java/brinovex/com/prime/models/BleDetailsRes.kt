/*
 * Response listing commands, a pending count, output and status strings.
 */
package brinovex.com.prime.models

data class BleDetailsRes(
    val cmds: List<Cmd>,
    val cmdsPending: Int,
    val output: BleDetailsResOutput,
    val pc: String,
    val status: String
)
