/*
 * Sends ticket-screen requests and routes their replies back to the view. Each request method
 * first checks connectivity. With a connection, it passes a service call and an ApiRequestTypes
 * tag to ApiResponsePresenter. Without one, it shows the no-internet string. Because
 * ApiResponsePresenter is built with this object as its IResponseInterface, replies return through
 * onResponseSuccess or onResponseFailure. There the tag stored with each call picks which view
 * method gets the cast response body.
 */
package brinovex.com.prime.screens.raiseaticket

import java.net.UnknownHostException

import retrofit2.Call
import retrofit2.Response

import brinovex.com.prime.R
import brinovex.com.prime.apipresenter.ApiResponsePresenter
import brinovex.com.prime.interfaces.IResponseInterface
import brinovex.com.prime.models.BIDStatusRes
import brinovex.com.prime.models.BookIssueRes
import brinovex.com.prime.models.PIDDetailRes
import brinovex.com.prime.models.SyncCommandsRes
import brinovex.com.prime.models.input.BIDStatusIp
import brinovex.com.prime.models.input.BookIssueIp
import brinovex.com.prime.network.ApiRequestTypes
import brinovex.com.prime.receivers.ConnectivityReceiver
import brinovex.com.prime.utils.AppController

class RaiseSubItemTicketPresenter(view: IRaiseSubItemTicketView) : IRaiseSubItemTicketPresenter, IResponseInterface {

    /**
     * Receives every result and message; it is assigned once in init and used by both the request
     * methods and the response callbacks.
     */
    var view: IRaiseSubItemTicketView
    private var iRequest: ApiResponsePresenter

    init {
        this.view = view
        // Passing this makes ApiResponsePresenter report back to onResponseSuccess and
        // onResponseFailure below.
        iRequest = ApiResponsePresenter(this)
    }

    override fun getBleCmdDetails(deviceCode: String, onlyPending: Boolean) {
        if (ConnectivityReceiver.isConnected()) {
            // The GET_COMMANDS tag is what onResponseSuccess matches to send the body to
            // showBleCmdDetailsRes.
            iRequest.callApi(
                AppController.service.getCommands(deviceCode, onlyPending),
                ApiRequestTypes.GET_COMMANDS
            )
        } else {
            view.showMsg(AppController.context.getString(R.string.error_no_internet))
        }
    }

    override fun getPidDetails(deviceCode: String) {
        if (ConnectivityReceiver.isConnected()) {
            iRequest.callApi(
                AppController.service.getPidDetails(deviceCode),
                ApiRequestTypes.GET_PID_DETAILS
            )
        } else {
            view.showMsg(AppController.context.getString(R.string.error_no_internet))
        }
    }

    override fun getBidStatus(bidStatusIp: BIDStatusIp) {
        if (ConnectivityReceiver.isConnected()) {
            // The CONN_CHECK tag routes this reply to showBidStatus in onResponseSuccess.
            iRequest.callApi(
                AppController.service.getBotStatus(bidStatusIp),
                ApiRequestTypes.CONN_CHECK
            )
        } else {
            view.showMsg(AppController.context.getString(R.string.error_no_internet))
        }
    }

    override fun submitIssue(data: BookIssueIp) {
        if (ConnectivityReceiver.isConnected()) {
            iRequest.callApi(
                AppController.service.submitIssue(data),
                ApiRequestTypes.SUBMIT_ISSUE
            )
        } else {
            view.showMsg(AppController.context.getString(R.string.error_no_internet))
        }
    }

    override fun submitResolvedIssue(data: BookIssueIp) {
        if (ConnectivityReceiver.isConnected()) {
            // Uses the same service call as submitIssue. Only the tag differs, so the reply goes
            // to showSubmittedResolvedIssueRes and skips the success-flag check.
            iRequest.callApi(
                AppController.service.submitIssue(data),
                ApiRequestTypes.SUBMIT_RESOLVED_ISSUE
            )
        } else {
            view.showMsg(AppController.context.getString(R.string.error_no_internet))
        }
    }

    //Response
    override fun <T> onResponseSuccess(call: Call<T>, response: Response<T>, retype: String) {
        // Non-successful HTTP responses are not routed by tag; the view just gets
        // response.toString().
        if (response.isSuccessful) {
            // Each tag maps to one view method, and a tag not listed here is ignored. Each cast
            // assumes the body type matches the call that was sent with that tag.
            when {
                retype == ApiRequestTypes.GET_COMMANDS -> {
                    view.showBleCmdDetailsRes(response.body() as SyncCommandsRes)
                }
                retype == ApiRequestTypes.CONN_CHECK -> {
                    view.showBidStatus(response.body() as BIDStatusRes)
                }
                retype == ApiRequestTypes.GET_PID_DETAILS -> {
                    view.showPidDetails(response.body() as PIDDetailRes)
                }
                retype == ApiRequestTypes.SUBMIT_ISSUE -> {
                    // For SUBMIT_ISSUE only, a body whose success flag is false shows the server's
                    // message instead of the result.
                    if ((response.body() as BookIssueRes).success) {
                        view.showSubmittedIssueRes(response.body() as BookIssueRes)
                    } else {
                        view.showMsg((response.body() as BookIssueRes).message)
                    }
                }
                retype == ApiRequestTypes.SUBMIT_RESOLVED_ISSUE -> {
                    view.showSubmittedResolvedIssueRes(response.body() as BookIssueRes)
                }
            }
        } else {
            view.showMsg(response.toString())
        }
    }

    override fun <T> onResponseFailure(call: Call<T>, responseError: Throwable, retype: String) {
        // An UnknownHostException while the device still reports a connection gets a fixed
        // message. Any other error shows the throwable's message, which the string template
        // renders as "null" when it is absent.
        if (responseError is UnknownHostException && ConnectivityReceiver.isConnected()) {
            view.showMsg("No internet connection. Please check your internet settings.")
        } else {
            view.showMsg("${responseError.message}")
        }
    }
}
