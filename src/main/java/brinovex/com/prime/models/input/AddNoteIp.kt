/*
 * Immutable value pairing note text with an integer ticket_id.
 */
package brinovex.com.prime.models.input

data class AddNoteIp(
    val note: String,
    val ticket_id: Int
)
