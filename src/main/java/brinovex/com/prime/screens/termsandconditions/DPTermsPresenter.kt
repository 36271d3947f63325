/*
 * Presenter for the terms screen that checks connectivity, sends the profiling answers through
 * ApiResponsePresenter, and turns the callbacks it gets back into calls on the view. A successful
 * profiling-update response goes to showProfileQuestionUpdateRes; HTTP errors, network failures
 * and being offline all end in showMsg.
 */
package brinovex.com.prime.screens.termsandconditions

import java.net.UnknownHostException

import retrofit2.Call
import retrofit2.Response

import brinovex.com.prime.R
import brinovex.com.prime.apipresenter.ApiResponsePresenter
import brinovex.com.prime.interfaces.IResponseInterface
import brinovex.com.prime.models.ProfilingQuestionsUpdatedRes
import brinovex.com.prime.models.input.ProfilingQuestionsIP
import brinovex.com.prime.network.ApiRequestTypes
import brinovex.com.prime.receivers.ConnectivityReceiver
import brinovex.com.prime.utils.AppController

class DPTermsPresenter(var view: IDPTermsView) : IDPTermsPresenter, IResponseInterface {

    private var iRequest: ApiResponsePresenter = ApiResponsePresenter(this)

    override fun <T : Any?> onResponseSuccess(call: Call<T>, response: Response<T>, retype: String) {
        // A non-2xx reply shows the raw error body text; on success, only the profiling-update
        // request type is handled.
        if (response.isSuccessful) {
            when (retype) {
                ApiRequestTypes.PROFILING_QUESTIONS_UPDATE -> {
                    view.showProfileQuestionUpdateRes(response.body() as ProfilingQuestionsUpdatedRes)
                }
            }
        } else {
            view.showMsg(response.errorBody()!!.string())
        }
    }

    override fun <T : Any?> onResponseFailure(call: Call<T>, responseError: Throwable, retype: String) {
        // An unknown host while the receiver still reports a connection is shown as a no-internet
        // message; any other failure shows the throwable's own message.
        if ((responseError is UnknownHostException) && ConnectivityReceiver.isConnected) {
            view.showMsg("No internet connection. Please check your internet settings.")
        } else {
            view.showMsg(responseError.message)
        }
    }

    override fun updateProfilingQuestionsText(profilingQuestionsIP: ProfilingQuestionsIP) {
        // When offline, no request is made and showMsg reports it, which also closes the
        // activity's progress dialog.
        if (ConnectivityReceiver.isConnected) {
            iRequest.callApi(AppController.service.updateProfilingQuestions(profilingQuestionsIP), ApiRequestTypes.PROFILING_QUESTIONS_UPDATE)
        } else {
            view.showMsg(AppController.context.getString(R.string.error_no_internet))
        }
    }
}
