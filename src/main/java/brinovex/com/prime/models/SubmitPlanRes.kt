/*
 * Reports a plan submission outcome with a group, status text, message and success flag.
 */
package brinovex.com.prime.models

data class SubmitPlanRes(
    val group: String,
    val message: String,
    val status: String,
    val success: Boolean
)
