/*
 * Wraps a single purifier id string in a one-field value.
 */
package brinovex.com.prime.models.input

data class TrackMyTicketsIp(
    val purifierid: String
)
