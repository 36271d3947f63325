/*
 * Declares the presenter actions for reporting issues: loading slots, cities, device details,
 * plans and bid status; submitting issues and plan changes; and duplicate-ticket, plan validation
 * and plan sync checks.
 */
package brinovex.com.prime.screens.report

import brinovex.com.prime.models.input.BIDStatusIp
import brinovex.com.prime.models.input.BookIssueIp
import brinovex.com.prime.models.input.GetPlansIP
import brinovex.com.prime.models.input.PlanValidationCheckIP
import brinovex.com.prime.models.input.SubmitPlanIP

interface IReportIssuePresenter {

    fun getDeliverySlots()
    fun getPidDetails(deviceCode: String)
    fun getInstallationSlots(issueType: String,zipCode: String)
    fun submitIssue(data: BookIssueIp)
    fun getCities()
    fun getDownGradePlans(data: GetPlansIP)
    fun getPlans(data: GetPlansIP)
    fun getIssueSlots(deviceCode: String,jobTag: String)
    fun submitPlan(data: SubmitPlanIP)
    fun submitDownGradePlan(data: SubmitPlanIP)
    fun planValidationCheck(data: PlanValidationCheckIP)
    /**
     * Shares PlanValidationCheckIP with planValidationCheck, just as duplicateTicketCheck shares
     * BookIssueIp with submitIssue.
     */
    fun planSyncCheck(data: PlanValidationCheckIP)
    fun duplicateTicketCheck(data: BookIssueIp)
    fun getBidStatus(bidStatusIp: BIDStatusIp)
}
