/*
 * Three tiers, BRONZE to GOLD, that set the marker level of each refer-and-earn step.
 */
package brinovex.com.prime.models.input

enum class MarkerStatus {
    BRONZE,
    SILVER,
    GOLD
}
