/*
 * Holds one referral's amount, name, phone and status, all kept as strings.
 */
package brinovex.com.prime.models

data class ReferralDataWM(

    val amount: String,
    val name: String,
    val phone: String,
    val status: String

)
