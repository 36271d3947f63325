/*
 * Value holder for a new_user flag and a redirect_flag string.
 */
package brinovex.com.prime.models

data class VerifyOTPRes(
    val new_user: Boolean,
    val redirect_flag: String
)
