/*
 * Holds a success flag and a message, with a body of any non-null type.
 */
package brinovex.com.prime.models

data class UpdateOrderRes(
    val body: Any,
    val message: String,
    val success: Boolean
)
