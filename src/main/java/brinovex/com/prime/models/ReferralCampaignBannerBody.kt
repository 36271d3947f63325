/*
 * Nests banner data three levels deep: the body holds one Banner1, which carries display and
 * call-to-action fields plus a list of MoreDetail entries. That list is a mutable
 * java.util.ArrayList, so its contents can change even though the property is a val.
 */
package brinovex.com.prime.models

import java.util.ArrayList

data class ReferralCampaignBannerBody(
    val banner1: Banner1
) {
    data class Banner1(
        val backgroundColor: String,
        val backgroundImageUrl: String,
        val bannerPosition: Int,
        val bannerScreen: String,
        val ctaButtonText: String,
        val ctaButtonURL: String,
        val description: String,
        val heading: String,
        val id: String,
        val imageURL: String,
        val isActive: Boolean,
        val moreDetails: ArrayList<MoreDetail>
    ) {
        /**
         * Each entry pairs a heading with its details text.
         */
        data class MoreDetail(
            val details: String,
            val heading: String
        )
    }
}
