/*
 * Holds a plan validation reply made of a message, a status string and a success flag.
 */
package brinovex.com.prime.models

data class PlanValidationCheckRes(
    val message: String,
    val status: String,
    val success: Boolean
)
