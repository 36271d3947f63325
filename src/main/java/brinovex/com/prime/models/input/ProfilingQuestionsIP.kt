/*
 * Groups a customer id and a terms-and-conditions version with a list of answered questions.
 */
package brinovex.com.prime.models.input

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

data class ProfilingQuestionsIP(
    val customer_id: Int,
    val questions: List<Question>,
    val t_and_c_version: String
) {
    /**
     * Only Question is Parcelable; the outer class is not.
     */
    @Parcelize
    data class Question(
        val question_id: String,
        val response_text: String
    ) : Parcelable
}
