/*
 * Wraps a mutable ArrayList of Question, so its contents can change after construction.
 */
package brinovex.com.prime.models

data class FeedBackQuestionsBody(
    val questions: ArrayList<Question>
)
