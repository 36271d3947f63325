package brinovex.com.prime.models

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

import java.util.ArrayList

/**
 * Plans offered for a purifier. The plan items are Parcelable because the recharge tabs pass
 * them to their fragments in a Bundle.
 */
data class RechargeDetailsDescRes(
    val body: Body,
    val success: Boolean
) {
    data class Body(
        val mandatoryrecharges: ArrayList<Mandatoryrecharge>,
        val topuprecharges: ArrayList<Topuprecharge>
    ) {
        /**
         * price, totalPrice and discount are whole rupees: payment parses price with toInt(),
         * and a discount of 0 hides the savings labels.
         */
        @Parcelize
        data class Mandatoryrecharge(
            val rechargeId: String,
            val planName: String,
            val price: Int,
            val totalPrice: Int,
            val discount: Int,
            val liters: Int,
            val validity: Int,
            val isUnlimited: Boolean,
            val additionalDescription: ArrayList<String>? = null
        ) : Parcelable

        @Parcelize
        data class Topuprecharge(
            val rechargeId: String,
            val planName: String,
            val price: Int,
            val liters: Int,
            val validity: Int,
            val additionalDescription: ArrayList<String>? = null
        ) : Parcelable
    }
}
