/*
 * Immutable record holding an active flag, two integer ids, one nested Customer and one nested
 * Device, with data-class equality and copy.
 */
package brinovex.com.prime.models

data class DonateWaterPidListResBody(
    val active: Boolean,
    val addressId: Int,
    val customer: Customer,
    val device: Device,
    val id: Int
) {
    data class Customer(
        val email: String,
        val firstname: String,
        val id: Int,
        val lastname: String,
        val phone: String
    )

    data class Device(
        val deviceCode: String,
        val id: Int
    )
}
