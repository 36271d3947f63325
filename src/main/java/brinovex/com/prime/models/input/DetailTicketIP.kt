/*
 * Holds a purifier id string and an integer ticket id, both read-only.
 */
package brinovex.com.prime.models.input

data class DetailTicketIP(
val purifier_id: String,
val ticket_id: Int
)
