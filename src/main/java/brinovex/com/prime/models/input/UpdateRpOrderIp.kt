/*
 * Holds an order update made of an order id, payment id, signature string and status.
 */
package brinovex.com.prime.models.input

data class UpdateRpOrderIp(
    val rzOrderId: String,
    val rzPaymentId: String,
    val rzSign: String,
    val status: String
)
