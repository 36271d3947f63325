/*
 * Record pairing a mutable ArrayList of GetPlansBody with a message and a success flag.
 */
package brinovex.com.prime.models

data class GetAllPlansRes(
    val body: ArrayList<GetPlansBody>,
    val message: String,
    val success: Boolean
)
