/*
 * Bundles device code, customer id, device token and a permission flag; every field is mutable and
 * nullable.
 */
package brinovex.com.prime.models.input

/**
 * Each field defaults to null, so the no-argument constructor yields an all-null instance.
 */
data class DeviceTokenIP(
    var deviceCode: String? = null,
    var customerId: String? = null,
    var deviceToken: String? = null,
    var permission: Boolean? = null,
)
