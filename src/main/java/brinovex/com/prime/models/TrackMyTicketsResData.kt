/*
 * Holds one ticket record: identifiers, type, status, message, creation and update stamps, plus
 * three boolean flags.
 */
package brinovex.com.prime.models

/**
 * Properties typed Any accept any non-null value, and no property is nullable, so every
 * constructor call must supply all of them.
 */
data class TrackMyTicketsResData(
    val cf_dp_ops_job_status: Any,
    val cf_logistics_status: Any,
    val comments: Any,
    val contact_id: Any,
    val headers: String,
    val id: Int,
    val issue_type: String,
    val message: String,
    val purifier_id: String,
    val status: String,
    val ticket_id: Int,
    val ticket_type: Any,
    val type: String,
    val updated_at: String,
    val zcreated: String,
    val zcreator: Int,
    val zdeleted: Boolean,
    val zupdated: String,
    val zupdater: Int,
    val add_note: Boolean,
    val update_tech_visit_date: Boolean,
    val update_tech_visit_slot: Boolean
)
