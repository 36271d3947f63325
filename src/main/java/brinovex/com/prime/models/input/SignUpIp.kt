/*
 * Sign-up details in which only lastname is optional and defaults to null.
 */
package brinovex.com.prime.models.input

data class SignUpIp(
        val email: String,
        val firstname: String,
        val lastname: String? = null,
        val phone: String
)
