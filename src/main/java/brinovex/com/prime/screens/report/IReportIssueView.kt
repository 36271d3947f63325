/*
 * Declares how the report-issue screen receives results: one callback per response model, plus
 * showMsg for text.
 */
package brinovex.com.prime.screens.report

import java.util.ArrayList

import brinovex.com.prime.models.BIDStatusRes
import brinovex.com.prime.models.BookIssueRes
import brinovex.com.prime.models.BookingSlotsRes
import brinovex.com.prime.models.CitiesRes
import brinovex.com.prime.models.DuplicateTicketTrackRes
import brinovex.com.prime.models.GetAllPlansRes
import brinovex.com.prime.models.PIDDetailRes
import brinovex.com.prime.models.PlanValidationCheckRes
import brinovex.com.prime.models.SubmitPlanRes

interface IReportIssueView {
    fun showPidDetails(res: PIDDetailRes)
    /**
     * Accepts null, so a message that may be null can be passed directly.
     */
    fun showMsg(string: String?)
    fun showBookingSlots(res: BookingSlotsRes)
    fun showSubmittedIssueRes(submitIssueRes: BookIssueRes)
    fun getDowngradePlansRes(res: GetAllPlansRes)
    fun getPlansRes(res: GetAllPlansRes)
    fun submitPlan(res: SubmitPlanRes)
    fun submitDownGradePlan(res: SubmitPlanRes)
    /**
     * Takes plain strings rather than a response model, which fits DeliverySlotsSpinnerAdapter's
     * ArrayList<String> constructor.
     */
    fun getDeliverySlots(res: ArrayList<String>)
    fun showCities(res: CitiesRes)
    fun planValidationCheckRes(res: PlanValidationCheckRes)
    /**
     * Takes the same PlanValidationCheckRes type as planValidationCheckRes, so the two are told
     * apart only by which method is called.
     */
    fun checkSync(res: PlanValidationCheckRes)
    fun duplicateTicketCheckRes(res: DuplicateTicketTrackRes)
    fun showBidStatus(res: BIDStatusRes)
}
