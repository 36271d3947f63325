/*
 * Pairs an event string with a purifier id string, both read-only.
 */
package brinovex.com.prime.models.input

data class GetPlansIP(
    val event: String,
    val purifier_id: String
)
