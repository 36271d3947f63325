package brinovex.com.prime.models.input

/**
 * alternate_number, gig_referrer (1 for a referrer) and referrer_code are optional and default to null.
 */
data class KycIP  (
        val alternate_number: String? = null,
        val customer_id: Int,
        val email: String,
        val name: String,
        val phone: String,
        val gig_referrer: Int? = null,
        val referrer_code: String? = null
)
