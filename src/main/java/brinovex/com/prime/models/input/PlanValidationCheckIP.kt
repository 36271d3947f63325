/*
 * Holds only a purifier id, as a String, for a plan validation check.
 */
package brinovex.com.prime.models.input

data class PlanValidationCheckIP(val purifier_id: String)
