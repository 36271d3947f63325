/*
 * Pairs a banner body with a success flag, a message and an untyped failCode.
 */
package brinovex.com.prime.models

data class ReferralCampaignBannerRes(

    val body: ReferralCampaignBannerBody,
    val failCode: Any,
    val message: String,
    val success: Boolean,

)
