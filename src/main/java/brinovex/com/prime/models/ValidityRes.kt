/*
 * Plain value holder for three integers, dispensed, flowLimit and validity, with no logic.
 */
package brinovex.com.prime.models

data class ValidityRes(
    val dispensed: Int,
    val flowLimit: Int,
    val validity: Int
)
