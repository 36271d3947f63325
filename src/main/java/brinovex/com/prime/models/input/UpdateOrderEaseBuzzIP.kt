/*
 * Carries one payment-order update: amount, currency, contact details, installation, gateway,
 * status and key.
 */
package brinovex.com.prime.models.input

data class UpdateOrderEaseBuzzIP(
    val amount: Int,
    val currency: String,
    val email: String,
    val installationid: Int,
    val payment_gateway:String,
    val phone: String,
    val rechargeid: String,
    val status: String,
    val transactionKey: String
)
