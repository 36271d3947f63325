/*
 * Describes one refer-and-earn step: texts, an Int image, and its marker tier.
 */
package brinovex.com.prime.models.input

data class ReferAndEarnMoreSteps(
    val header: String,
    val amount: String,
    val message: String,
    val referral: String,
    val image: Int,
    val markerStatus: MarkerStatus,
)
