/*
 * Immutable value pairing a botId string with a connectivity string.
 */
package brinovex.com.prime.models.input

data class BIDStatusIp(
    val botId: String,
    val connectivity: String
)
