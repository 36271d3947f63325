/*
 * Response carrying a payload, message, failure code and success flag.
 */
package brinovex.com.prime.models

data class BIDStatusRes(
    val body: Any,
    val message: String,
    val failCode: Int,
    val success: Boolean
)
