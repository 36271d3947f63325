/*
 * Callbacks through which the presenter reports the upload result or an error message.
 */
package brinovex.com.prime.screens.termsandconditions

import brinovex.com.prime.models.ProfilingQuestionsUpdatedRes

interface IDPTermsView {
    fun showProfileQuestionUpdateRes(res: ProfilingQuestionsUpdatedRes)
    fun showMsg(string: String?)
}
