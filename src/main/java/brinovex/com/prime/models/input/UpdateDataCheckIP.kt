/*
 * Pairs a device code with the customerAppSync flag; both are required, non-null constructor
 * values.
 */
package brinovex.com.prime.models.input

data class UpdateDataCheckIP(
    val deviceCode: String,
    val customerAppSync: Boolean
)
