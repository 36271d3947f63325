/*
 * Requests the profiling questions and routes the result back to the view. getProfilingQuestions
 * checks ConnectivityReceiver first: when offline it shows the no-internet string and sends
 * nothing. When online it passes the service call and a request-type tag to an
 * ApiResponsePresenter built with this presenter as its IResponseInterface. The two callbacks then
 * match on that tag to either hand the parsed body to the view or show a message.
 */
package brinovex.com.prime.screens.profilingquestions

import java.net.UnknownHostException

import retrofit2.Call
import retrofit2.Response

import brinovex.com.prime.R
import brinovex.com.prime.apipresenter.ApiResponsePresenter
import brinovex.com.prime.interfaces.IResponseInterface
import brinovex.com.prime.models.ProfilingQuestionsRes
import brinovex.com.prime.network.ApiRequestTypes
import brinovex.com.prime.receivers.ConnectivityReceiver
import brinovex.com.prime.utils.AppController

class ProfilingQuestionsPresenter(var view: IProfilingQuestionsView) :
    IProfilingQuestionsPresenter,
    IResponseInterface {

    private val iRequest = ApiResponsePresenter(this)

    override fun getProfilingQuestions() {
        if (ConnectivityReceiver.isConnected)
            iRequest.callApi(
                AppController.service.getProfilingQuestions(),
                ApiRequestTypes.PROFILING_QUESTIONS
            )
        else view.showMsg(AppController.context.getString(R.string.error_no_internet))
    }

    override fun <T : Any?> onResponseSuccess(call: Call<T>?, response: Response<T>, retype: String) {
        if (response.isSuccessful) {
            if (retype == ApiRequestTypes.PROFILING_QUESTIONS) {
                // Only the PROFILING_QUESTIONS tag is handled, and its body is cast to
                // ProfilingQuestionsRes. A successful response with any other tag is dropped.
                view.showProfilingQuestionsRes(response.body() as ProfilingQuestionsRes)
            }
        } else {
            // For a non-2xx status, the raw error body text is shown as the message.
            view.showMsg(
                response.errorBody()!!
                    .string()
            )
        }
    }

    override fun <T : Any?> onResponseFailure(
        call: Call<T>?,
        responseError: Throwable,
        retype: String
    ) {
        when {
            // An UnknownHostException while the receiver still reports a connection gets the fixed
            // text below. Any other failure shows the throwable's own message.
            responseError is UnknownHostException &&
                    ConnectivityReceiver.isConnected ->
                view.showMsg("No internet connection. Please check your internet settings.")

            else -> view.showMsg(responseError.message)
        }
    }
}
