/*
 * Reports a sign-up outcome as a success flag, a message and a plain string body.
 */
package brinovex.com.prime.models

data class SignUpRes(
    val body: String,
    val message: String,
    val success: Boolean
)
