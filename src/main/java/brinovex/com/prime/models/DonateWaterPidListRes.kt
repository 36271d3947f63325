/*
 * Holds a non-null body list and a success flag; failCode and message are typed Any, so callers
 * must cast them.
 */
package brinovex.com.prime.models

data class DonateWaterPidListRes(
    val body: ArrayList<DonateWaterPidListResBody>,
    val failCode: Any,
    val message: Any,
    val success: Boolean
)
