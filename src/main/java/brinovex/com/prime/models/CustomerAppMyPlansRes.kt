/*
 * Nested data classes model one response: a success flag, message and fail code wrap a single
 * Body, which holds one LastPlanDetails record.
 */
package brinovex.com.prime.models

import java.util.ArrayList

/**
 * failCode and message are typed Any, so callers must check or cast their runtime type before use.
 */
data class CustomerAppMyPlansRes(
    val body: Body,
    val failCode: Any,
    val message: Any,
    val success: Boolean
) {
    /**
     * Dates and coordinates stay as raw Strings with no parsing here; lastNetwork is the only
     * nullable field.
     */
    data class Body(
        val botId: String,
        val connectivity: String,
        val consumableLiters: Int,
        val consumedLiters: Int,
        val customerSyncDone: Any,
        val depositAmount: Int,
        val depositStatus: String,
        val deviceCode: String,
        val id: Int,
        val inputTds: Int,
        val installedOn: String,
        val lastNetwork: Any?,
        val lastPlanDetails: LastPlanDetails,
        val lastServicedOn: String,
        val lastSyncDateTime: String,
        val latitude: String,
        val longitude: String,
        val outputTds: Int,
        val petBenefits: Int,
        val plan: String,
        val status: String,
        val syncConsumableLiters: Int,
        val syncValidUpto: String,
        val installationId: String,
        val paymentGateway: String,
        val unInstalledOn: Any,
        val validUpto: String
    ) {
        /**
         * planDescription is a java.util.ArrayList, so its contents can change despite val, and
         * equals and hashCode compare those contents.
         */
        data class LastPlanDetails(
            val discount: Int,
            val liters: Int,
            val planDescription: ArrayList<String>,
            val rechargeDate: String,
            val isUnlimited: Boolean,
            val validity: Int,
            val validityExpireOn: Int,
            val validityTotalDays: Int
        )
    }
}
