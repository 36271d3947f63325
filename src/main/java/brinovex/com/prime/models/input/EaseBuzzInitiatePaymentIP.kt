/*
 * Holds eight read-only strings: device, installation and recharge ids, name, email, phone, and
 * success and failure redirect URIs.
 */
package brinovex.com.prime.models.input

data class EaseBuzzInitiatePaymentIP(
    val deviceCode: String,
    val email: String,
    val failureRedirectURI: String,
    val installationId: String,
    val name: String,
    val phone: String,
    val rechargeId: String,
    val successRedirectURI: String
)
