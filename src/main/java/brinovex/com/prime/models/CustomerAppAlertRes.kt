/*
 * Wraps an alert string in a nested Body, next to a success flag; failCode and message are typed
 * Any.
 */
package brinovex.com.prime.models

data class CustomerAppAlertRes(val body: Body,
                               val failCode: Any,
                               val message: Any,
                               val success: Boolean) {
    data class Body(val alert: String)
}
