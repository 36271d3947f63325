/*
 * Holds a success flag and a body whose is_health_ok field reports health.
 */
package brinovex.com.prime.models

data class PurifierHealthRes(
    val body: Body,
    val failCode: Any,
    val message: Any,
    val success: Boolean
) {
    data class Body(
        val is_health_ok: Boolean
    )
}
