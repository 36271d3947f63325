/*
 * Contract the terms screen uses to start the profiling-answer upload.
 */
package brinovex.com.prime.screens.termsandconditions

import brinovex.com.prime.models.input.ProfilingQuestionsIP

interface IDPTermsPresenter {
    fun updateProfilingQuestionsText(profilingQuestionsIP: ProfilingQuestionsIP)
}
