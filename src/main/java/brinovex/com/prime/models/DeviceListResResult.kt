/*
 * Groups a nullable list of device entries with optional message and status text.
 */
package brinovex.com.prime.models

data class DeviceListResResult(
    val data: ArrayList<DeviceListResResultData>?,
    val message: String?,
    val status: String?
)
