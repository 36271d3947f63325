/*
 * Contract for loading a phone number's referrals, optionally filtered by status.
 */
package brinovex.com.prime.screens.referrals

interface ITrackReferralsPresenter {
    fun getReferralsList(phno: String, status :String? =null)
}
