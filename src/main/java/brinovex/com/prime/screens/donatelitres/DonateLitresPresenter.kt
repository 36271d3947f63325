/*
 * Sits between the donate screen and the network: each request first checks connectivity and, when
 * offline, reports the no-internet string to the view instead of calling the API. Online calls go
 * through ApiResponsePresenter with a request-type tag, and this class, registered as its response
 * handler, uses that tag to route the body back to the right view method.
 */
package brinovex.com.prime.screens.donatelitres

import java.net.UnknownHostException

import retrofit2.Call
import retrofit2.Response

import brinovex.com.prime.R
import brinovex.com.prime.apipresenter.ApiResponsePresenter
import brinovex.com.prime.interfaces.IResponseInterface
import brinovex.com.prime.models.PIDDetailRes
import brinovex.com.prime.models.input.DonateLitresIP
import brinovex.com.prime.models.input.SyncCommandsUpdatedRes
import brinovex.com.prime.network.ApiRequestTypes
import brinovex.com.prime.receivers.ConnectivityReceiver
import brinovex.com.prime.utils.AppController

class DonateLitresPresenter(var view: IDonateLitresView) : IDonateLitresPresenter, IResponseInterface {
    private var iRequest: ApiResponsePresenter? = null

    init {
        this.view = view
        // Passing this registers the presenter for the onResponseSuccess and onResponseFailure
        // callbacks.
        iRequest = ApiResponsePresenter(this)
    }

    override fun donateLitres(donateLitresIP: DonateLitresIP) {
        if (ConnectivityReceiver.isConnected()) {
            iRequest?.callApi(AppController.service.donateLitres(donateLitresIP), ApiRequestTypes.DONATE_LITRES)
        } else view.showMsg(AppController.context.getString(R.string.error_no_internet))
    }

    override fun getPidDetails(deviceCode: String) {
        if (ConnectivityReceiver.isConnected()) {
            iRequest?.callApi(AppController.service.getPidDetails(deviceCode), ApiRequestTypes.GET_PID_DETAILS)
        } else view.showMsg(AppController.context.getString(R.string.error_no_internet))
    }

    /**
     * The retype tag picks which type the body is cast to; a non-successful HTTP status sends the
     * response's text to showMsg instead.
     */
    override fun <T> onResponseSuccess(call: Call<T>?, response: Response<T>, retype: String) {
        if (response.isSuccessful) {
            if (retype == ApiRequestTypes.DONATE_LITRES) {
                view.showDonatedLitresRes(response.body() as SyncCommandsUpdatedRes)
            } else if (retype == ApiRequestTypes.GET_PID_DETAILS) {
                view.showPidDetails(response.body() as PIDDetailRes)
            }
        } else {
            view.showMsg(response.toString())
        }
    }

    override fun <T> onResponseFailure(call: Call<T>?, responseError: Throwable, retype: String) {
        // An UnknownHostException while the connectivity check still reports a connection gets the
        // no-internet text; all other failures get the generic error.
        if (responseError is UnknownHostException) {
            if (ConnectivityReceiver.isConnected()) {
                view.showMsg("No internet connection. Please check your internet settings.")
            } else {
                view.showMsg("An error occurred. Please try again later.")
            }
        } else {
            view.showMsg("An error occurred. Please try again later.")
        }
    }

}
