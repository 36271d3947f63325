/*
 * Holds a numeric plan id with a string purifier id; data-class equality compares both fields.
 */
package brinovex.com.prime.models.input

data class SubmitPlanIP(
    val plan_id: Int,
    val purifier_id: String
)
