package brinovex.com.prime.models.input

/**
 * alternate_number is the only optional field, and it defaults to null.
 */
data class KycIP  (
        val alternate_number: String? = null,
        val customer_id: Int,
        val email: String,
        val name: String,
        val phone: String
)
