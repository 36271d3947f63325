/*
 * Holds one ticket's detail record as an immutable data class: string fields for statuses,
 * schedule and technician contact, plus four boolean flags.
 */
package brinovex.com.prime.models

/**
 * Only header and message may be null; every other field has no default and must be supplied.
 */
data class DetailTicketResItem(
    val comments: String,
    val dp_ops_job_status: String,
    val header: String?,
    val logistics_status: String,
    val message: String?,
    val status: String,
    val date: String,
    val time: String,
    val ticket_id: Int,
    val dateTime: String,
    val technicianName: String,
    val technicianPhone: String,
    val refund_status:String,
    val cf_unisntallation_status:String,
    val cf_refund_status_updated_by_finance_team:String,
    val add_note:Boolean,
    val  update_tech_visit_date:Boolean,
    val  update_tech_visit_slot:Boolean,
    val  rate_experience:Boolean,
    val current_tech_visit_date:String,
    val current_tech_visit_slot:String
)
