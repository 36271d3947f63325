/*
 * Holds a ticket id, two status strings and a list of answers.
 */
package brinovex.com.prime.models.input

data class FeedBackSubmitIp(
    val answers: ArrayList<Answer>,
    val dp_ops_status: String,
    val status: String,
    val ticket_id: Int
) {
    /**
     * Each answer pairs a question key with its answer value, both plain strings.
     */
    data class Answer(
        val answer_value: String,
        val question_key: String
    )
}
