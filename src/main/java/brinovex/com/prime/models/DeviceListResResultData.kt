/*
 * Pairs a nullable purifier id with a mutable selected flag that starts false; toggling it changes
 * equals and hashCode.
 */
package brinovex.com.prime.models

data class DeviceListResResultData(
    val purifierid: String?,
    var selected: Boolean = false
)
