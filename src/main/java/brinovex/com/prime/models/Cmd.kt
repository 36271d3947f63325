/*
 * Holds a command string together with its command id and numeric id.
 */
package brinovex.com.prime.models

data class Cmd(val cmd: String,
               val cmdid: String,
               val id: Int)
