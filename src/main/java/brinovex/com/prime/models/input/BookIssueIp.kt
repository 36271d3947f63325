/*
 * Gathers the fields of one issue-booking request, where every field except mode defaults to null,
 * so callers name only what they set.
 */
package brinovex.com.prime.models.input

/**
 * As a data class, copy() can change selected named fields while keeping the rest.
 */
data class BookIssueIp(
    val custid: String? = null,
    val issuetype: String? = null,
    val purifierid: String? = null,
    val visitdate: String? = null,
    val visitslot: String? = null,
    val phone: String? = null,
    val mode: Int,
    val comments: String? = null,
    val event: String? = null,
    val relocationtype: String? = null,
    val zip: String? = null,
    val address: String? = null,
    val relocationcity: String? = null,
    val note: String? = null,
    val city: String? = null,
    val uninstallationReason:String?=null,
    val isReferring: String? = null,
    val installationId: String? = null,
    val feedback: String? = null
)
