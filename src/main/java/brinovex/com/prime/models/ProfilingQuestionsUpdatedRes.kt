/*
 * Nested data classes describe a result with a success flag, a message and a customer body, whose
 * profileDetails list pairs each profiling question and its options with the answer given.
 */
package brinovex.com.prime.models

data class ProfilingQuestionsUpdatedRes(
    val body: Body,
    val message: String,
    val success: Boolean
) {
    data class Body(
        val createdOn: String,
        val customerId: Int,
        val dob: Any,
        val email: Any,
        val id: String,
        val kycDetails: Any,
        val name: Any,
        val phone: Any,
        val profileDetails: List<ProfileDetail>,
        val termsAndConditions: TermsAndConditions,
        val updatedOn: String
    ) {
        /**
         * Holds the whole question object under questionId, not just its id, together with the
         * answer in responses.
         */
        data class ProfileDetail(
            val questionId: QuestionId,
            val responses: Responses
        ) {
            data class QuestionId(
                val createdOn: String,
                val id: String,
                val isActive: Boolean,
                val options: List<Option>,
                val questionText: String,
                val type: String,
                val updatedOn: String
            ) {
                data class Option(
                    val active: Boolean,
                    val id: String,
                    val option: String
                )
            }

            /**
             * optionId is typed Any, so a caller must check or cast it before comparing it with an
             * Option id.
             */
            data class Responses(
                val optionId: Any,
                val response: String
            )
        }

        data class TermsAndConditions(
            val createdOn: String,
            val versionId: Any
        )
    }
}
