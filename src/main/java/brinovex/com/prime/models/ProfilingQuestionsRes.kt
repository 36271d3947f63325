/*
 * Wraps a list of profile questions as the body of a reply.
 */
package brinovex.com.prime.models

import java.util.ArrayList

data class ProfilingQuestionsRes(
    val body: ArrayList<ProfileQuestionsBody>
)
