/*
 * Holds the callbacks the presenter invokes: one result method for each request, plus showMsg for
 * offline, HTTP-error and failure cases.
 */
package brinovex.com.prime.screens.donatewater

import brinovex.com.prime.models.BIDStatusRes
import brinovex.com.prime.models.PlanValidationCheckRes
import brinovex.com.prime.models.SyncCommandsRes

interface IDonateWaterView {
    fun checkSyncRes(res: PlanValidationCheckRes)
    fun showCmdDetailsRes(res: SyncCommandsRes)
    fun showMsg(msg: String)
    fun showBidStatus(res: BIDStatusRes)
}
