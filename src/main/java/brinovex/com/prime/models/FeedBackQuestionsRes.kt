/*
 * Record pairing one FeedBackQuestionsBody with a message string and a success flag.
 */
package brinovex.com.prime.models

data class FeedBackQuestionsRes(
    val body: FeedBackQuestionsBody,
    val message: String,
    val success: Boolean
)
