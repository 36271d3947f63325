/*
 * Message, referral code and status are all nullable, so any of them may be absent.
 */
package brinovex.com.prime.models

data class ReferAndEarnResResult(

    val message: String?,
    val referralcode: String?,
    val status: String?

)
