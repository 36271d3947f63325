package brinovex.com.prime.models

/**
 * Reply of the legacy eKYC look-up; status is "OK" or "Error".
 */
data class KYCRes(
    val status: String?
)
