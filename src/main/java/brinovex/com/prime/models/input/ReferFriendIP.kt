/*
 * Holds a phone, referral code and type, and the referee's name, phone and city.
 */
package brinovex.com.prime.models.input

data class ReferFriendIP(
    val phone: String,
    val refereeName: String,
    val refereePhone: String,
    val referralCode: String,
    val city: String,
    val referral_type: String
)
