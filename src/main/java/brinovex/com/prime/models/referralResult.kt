/*
 * Holds a message and a status, each nullable, so either may be absent.
 */
package brinovex.com.prime.models

data class referralResult(
    val message: String?,
    val status: String?
)
