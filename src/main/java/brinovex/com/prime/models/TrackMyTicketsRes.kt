/*
 * Pairs a mutable list of ticket records with a separate total count that is not tied to the list
 * size.
 */
package brinovex.com.prime.models

data class TrackMyTicketsRes(
    val data: ArrayList<TrackMyTicketsResData>,
    val total: Int
)
