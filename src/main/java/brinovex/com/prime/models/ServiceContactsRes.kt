/*
 * Carries the support email and phone number together with a success flag and a message.
 */
package brinovex.com.prime.models

data class ServiceContactsRes(
    val body: Body,
    val message: String,
    val success: Boolean
) {
    data class Body(
        val support_email_id: String,
        val support_phone_number: String
    )
}
