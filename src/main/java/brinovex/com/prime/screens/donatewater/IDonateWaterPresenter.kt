/*
 * Declares the three requests the donate-water screen sends; DonateWaterPresenter answers them
 * through the matching view callbacks.
 */
package brinovex.com.prime.screens.donatewater

import brinovex.com.prime.models.input.BIDStatusIp
import brinovex.com.prime.models.input.PlanValidationCheckIP

interface IDonateWaterPresenter {
    fun checkSync(syncIp: PlanValidationCheckIP)
    fun getCmdDetails(deviceCode: String, onlyPending: Boolean)
    fun getBidStatus(bidStatusIp: BIDStatusIp)
}
