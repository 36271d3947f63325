/*
 * Declares the callbacks through which refer-and-earn results reach the screen: referral and code
 * responses, the earnings list, cities, the campaign banner and plain messages, which may be null.
 */
package brinovex.com.prime.screens.referafriend

import brinovex.com.prime.models.CitiesRes
import brinovex.com.prime.models.CommonResStructure
import brinovex.com.prime.models.ReferralCampaignBannerRes
import brinovex.com.prime.models.ReferralListRes

interface IReferandearnView {
    fun showReferralRes(res: CommonResStructure)
    fun showMsg(string: String?)
    fun referralCode(res: CommonResStructure)
    fun getReferralList(res: ReferralListRes)
    fun showCities(res: CitiesRes)

    fun getCampaignBannerRes(res: ReferralCampaignBannerRes)

}
