/*
 * Holds a referral summary: an amount, counts, totals and the list of referral entries.
 */
package brinovex.com.prime.models

data class ReferralListRes(
    val amount: Double,
    val count: Int,
    val referralDataWMList: ArrayList<ReferralDataWM>,
    val totalAmount: Any,
    val totalReferrals: Int
)
