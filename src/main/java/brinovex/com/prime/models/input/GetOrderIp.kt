/*
 * Holds an integer amount with currency, device id and recharge id strings, all read-only.
 */
package brinovex.com.prime.models.input

data class GetOrderIp(
    val amount: Int,
    val currency: String,
    val deviceid: String,
    val rechargeid: String
)
