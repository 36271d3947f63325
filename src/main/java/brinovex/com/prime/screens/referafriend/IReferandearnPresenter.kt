/*
 * Declares the refer-and-earn presenter's requests: submitting a referral, the referral code,
 * earnings by status, cities, the campaign banner and uploading gzipped bytes.
 */
package brinovex.com.prime.screens.referafriend

import android.content.Context
import brinovex.com.prime.models.input.ReferFriendIP

interface IReferandearnPresenter {
    fun referAndEarn(data: ReferFriendIP)
    fun getReferralCode(phno:String)
    fun getReferralAmountEarnings(phno:String,status:String)
    fun getCities()

    fun getCampaignBanner()
    fun uploadGzippedDataToServer(context: Context, gzippedData: ByteArray)

}
