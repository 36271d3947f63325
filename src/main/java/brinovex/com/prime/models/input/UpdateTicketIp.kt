/*
 * Carries a ticket number together with a new technician visit date and time slot.
 */
package brinovex.com.prime.models.input

data class UpdateTicketIp (
    val cf_technician_visit_date: String,
    val cf_technician_visit_time_slot: String,
    val ticket_id: Int
        )
