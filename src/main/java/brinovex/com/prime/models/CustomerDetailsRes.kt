/*
 * Models a customer-details response as nested immutable data classes. It holds a success flag and
 * a body with KYC details, profiling question-and-response pairs, a completion flag for each
 * section and a redirect flag string.
 */
package brinovex.com.prime.models

data class CustomerDetailsRes(
    val body: Body,
    val success: Boolean
) {
    data class Body(
        val kyc_details: KycDetails,
        val kyc_details_completed: Boolean,
        val profiling_details: List<ProfilingDetail>,
        val profiling_details_completed: Boolean,
        val redirect_flag: String
    ) {
        data class KycDetails(
            val alternateNumber: String
        )

        data class ProfilingDetail(
            val questionId: QuestionId,
            val responses: Responses
        ) {
            data class QuestionId(
                val createdOn: String,
                val id: String,
                val isActive: Boolean,
                val options: Any,
                val questionText: String,
                val type: String,
                val updatedOn: String
            )

            data class Responses(
                val optionId: Any,
                val response: String
            )
        }
    }
}
