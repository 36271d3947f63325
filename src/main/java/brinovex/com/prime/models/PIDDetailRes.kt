/*
 * Holds a device detail response: a success flag, a message and failCode that may be any type, and
 * a Body with the device's readings, locations and dates.
 */
package brinovex.com.prime.models

data class PIDDetailRes(
    val body: Body,
    val failCode: Any,
    val message: Any,
    val success: Boolean
){
    /**
     * Only lastNetwork has a default, an empty string; every other field must be given when a Body
     * is built.
     */
    data class Body(
        val botId: String,
        val connectivity: String,
        val consumableLiters: Int,
        val consumedLiters: Int,
        val deviceCode: String,
        val id: Int,
        val inputTds: Int,
        val installedOn: String,
        val lastServicedOn: String,
        val latitude: String,
        val longitude: String,
        val outputTds: Int,
        val status: String,
        val syncConsumableLiters: Any,
        val syncValidUpto: Any,
        val unInstalledOn: Any,
        val validUpto: String,
        val lastNetwork:String ="",
        val petBenefits : Int
    )

}
