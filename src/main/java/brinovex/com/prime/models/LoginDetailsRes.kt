/*
 * Login response: a success flag, a message, and a body with contact details plus string and
 * integer user ids.
 */
package brinovex.com.prime.models

data class LoginDetailsRes(
    val body: Body,
    val message: String,
    val success: Boolean
) {
    data class Body(
        val email: String,
        val name: String,
        val new_user_Id: Int,
        val phone: String,
        val user_id: String
    )
}
