/*
 * Immutable four-field record whose equality compares message, popup, issue_type and ticket_id
 * together.
 */
package brinovex.com.prime.models

data class DuplicateTicketTrackRes(
    val message: String,
    val popup: String,
    val issue_type:String,
    val ticket_id: Int
)
