/*
 * Declares callbacks for showing loaded profiling questions or an error message.
 */
package brinovex.com.prime.screens.profilingquestions

import brinovex.com.prime.models.ProfilingQuestionsRes

interface IProfilingQuestionsView {
    fun showProfilingQuestionsRes(res: ProfilingQuestionsRes)
    fun showMsg(string: String?)
}
