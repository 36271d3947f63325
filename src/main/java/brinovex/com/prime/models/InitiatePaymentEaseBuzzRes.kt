/*
 * Wraps a success flag, a message, an untyped failCode and a nested body holding a data string and
 * a status.
 */
package brinovex.com.prime.models

data class InitiatePaymentEaseBuzzRes(
    val body: Body,
    val failCode: Any,
    val message: String,
    val success: Boolean
) {
    data class Body(
        val data: String,
        val status: Int
    )
}
