/*
 * Declares the single operation for loading the profiling questions.
 */
package brinovex.com.prime.screens.profilingquestions

interface IProfilingQuestionsPresenter {
    fun getProfilingQuestions()
}
