/*
 * Models a response carrying a success flag, a message, an untyped fail code and a body of three
 * banners; each banner is its own data class with the same twelve fields.
 */
package brinovex.com.prime.models

/**
 * failCode is typed Any, so callers must check its runtime type before using it.
 */
data class CustomerHomeBannerRes(
    val body: Body,
    val failCode: Any,
    val message: String,
    val success: Boolean
) {
    /**
     * Each banner slot has its own type, so a Banner1 cannot be passed where a Banner2 is
     * expected, even though their fields match.
     */
    data class Body(
        val banner1: Banner1,
        val banner2: Banner2,
        val banner3: Banner3
    ) {
        /**
         * startGrid and endGrid are strings, so any numeric use needs parsing.
         */
        data class Banner1(
            val backgroundColor: String,
            val backgroundImageUrl: String,
            val bannerPosition: Int,
            val ctaButtonText: String,
            val ctaButtonURL: String,
            val description: String,
            val endGrid: String,
            val heading: String,
            val id: String,
            val imageURL: String,
            val isActive: Boolean,
            val startGrid: String
        )

        data class Banner2(
            val backgroundColor: String,
            val backgroundImageUrl: String,
            val bannerPosition: Int,
            val ctaButtonText: String,
            val ctaButtonURL: String,
            val description: String,
            val endGrid: String,
            val heading: String,
            val id: String,
            val imageURL: String,
            val isActive: Boolean,
            val startGrid: String
        )

        /**
         * Changing fields here leaves Banner1 and Banner2 unchanged.
         */
        data class Banner3(
            val backgroundColor: String,
            val backgroundImageUrl: String,
            val bannerPosition: Int,
            val ctaButtonText: String,
            val ctaButtonURL: String,
            val description: String,
            val endGrid: String,
            val heading: String,
            val id: String,
            val imageURL: String,
            val isActive: Boolean,
            val startGrid: String
        )
    }
}
