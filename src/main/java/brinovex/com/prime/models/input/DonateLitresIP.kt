/*
 * Carries an integer litre count with source and target device codes, all read-only.
 */
package brinovex.com.prime.models.input

data class DonateLitresIP(
val liters: Int,
val sourceDeviceCode: String,
val targetDeviceCode: String
)
