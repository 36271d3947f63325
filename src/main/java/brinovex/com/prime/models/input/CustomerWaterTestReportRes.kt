package brinovex.com.prime.models.input

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

import java.util.ArrayList

/**
 * The purifier's water test report. test_date has the form "yyyy-MM-dd'T'HH:mm:ss.000+00:00".
 */
data class CustomerWaterTestReportRes(
    val body: Body,
    val success: Boolean
) {
    data class Body(
        val installation_id: String? = null,
        val address: String? = null,
        val test_date: String,
        val test_parameters: ArrayList<TestParameter>? = null
    ) {
        /**
         * One measured parameter before (input) and after (output) the purifier. The values are
         * kept as text, so a number shows as sent; ratings are "Poor", "Good" or "Fair". Parcelable
         * because the details sheet keeps one in its arguments.
         */
        @Parcelize
        data class TestParameter(
            val parameter: String,
            val input_value: String? = null,
            val output_value: String? = null,
            val input_rating: String,
            val output_rating: String,
            val parameter_details: ParameterDetails
        ) : Parcelable {
            @Parcelize
            data class ParameterDetails(
                val title: String,
                val unit: String,
                val question_answer: List<QuestionAnswer>
            ) : Parcelable {
                @Parcelize
                data class QuestionAnswer(
                    val question: String,
                    val answer: String,
                    val imageUrl: String? = null
                ) : Parcelable
            }
        }
    }
}
