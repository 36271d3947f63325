/*
 * Callbacks through which the presenter reports an error or loaded referrals.
 */
package brinovex.com.prime.screens.referrals

import brinovex.com.prime.models.ReferralListRes

interface ITrackReferralsView {
    fun showMsg(string: String?)
    fun showReferralsList(res: ReferralListRes)
}
