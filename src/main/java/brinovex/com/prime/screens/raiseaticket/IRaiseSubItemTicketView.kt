/*
 * Callbacks that hand results back to the ticket screen, one per kind of response, with showMsg
 * carrying any error text or server message instead of a result.
 */
package brinovex.com.prime.screens.raiseaticket

import brinovex.com.prime.models.BIDStatusRes
import brinovex.com.prime.models.BookIssueRes
import brinovex.com.prime.models.PIDDetailRes
import brinovex.com.prime.models.SyncCommandsRes

interface IRaiseSubItemTicketView {
    fun showMsg(msg: String)
    fun showSubmittedIssueRes(submitIssueRes: BookIssueRes)
    fun showSubmittedResolvedIssueRes(submitIssueRes: BookIssueRes)
    fun showBleCmdDetailsRes(res: SyncCommandsRes)
    fun showPidDetails(res: PIDDetailRes)
    fun showBidStatus(res: BIDStatusRes)
}
