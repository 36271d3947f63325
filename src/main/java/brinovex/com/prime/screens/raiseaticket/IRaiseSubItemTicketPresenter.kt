/*
 * Declares the requests a ticket screen can ask for: BLE command, PID and BID status lookups for a
 * device, plus submitting an issue or resolved issue.
 */
package brinovex.com.prime.screens.raiseaticket

import brinovex.com.prime.models.input.BIDStatusIp
import brinovex.com.prime.models.input.BookIssueIp

interface IRaiseSubItemTicketPresenter {
    fun getBleCmdDetails(deviceCode: String, onlyPending: Boolean)
    fun getPidDetails(deviceCode: String)
    fun getBidStatus(bidStatusIp: BIDStatusIp)
    fun submitIssue(data: BookIssueIp)
    fun submitResolvedIssue(data: BookIssueIp)
}
