/*
 * Holds a single status string, which may be null.
 */
package brinovex.com.prime.models

data class UpdateKycRes(
    val status: String?
)
