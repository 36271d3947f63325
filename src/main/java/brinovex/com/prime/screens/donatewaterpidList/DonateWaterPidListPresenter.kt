/*
 * Fetches the purifier list for the view. It checks connectivity, hands the service call to
 * ApiResponsePresenter tagged DONATE_WATER_PID_LIST, and gets the outcome back through the
 * IResponseInterface callbacks. Successful responses go to showDonateWaterPidList, while offline
 * checks, HTTP errors and thrown failures all end in showMsg.
 */
package brinovex.com.prime.screens.donatewaterpidList

import java.net.UnknownHostException

import retrofit2.Call
import retrofit2.Response

import brinovex.com.prime.R
import brinovex.com.prime.apipresenter.ApiResponsePresenter
import brinovex.com.prime.interfaces.IResponseInterface
import brinovex.com.prime.models.DonateWaterPidListRes
import brinovex.com.prime.network.ApiRequestTypes
import brinovex.com.prime.receivers.ConnectivityReceiver
import brinovex.com.prime.utils.AppController

class DonateWaterPidListPresenter(view: IDonateWaterPidListView) : IDonateWaterPidListPresenter,
    IResponseInterface {
    private var iRequest: ApiResponsePresenter
    var view: IDonateWaterPidListView = view

    override fun getDonateWaterPidList(type: String) {
        // When offline, no request is made and the view only gets the no-internet string.
        if (ConnectivityReceiver.isConnected()) {
            iRequest.callApi(
                AppController.service.getDonateWaterPidList(type),
                ApiRequestTypes.DONATE_WATER_PID_LIST
            )
        } else {
            view.showMsg(AppController.context.getString(R.string.error_no_internet))
        }
    }

    /**
     * retype is the tag given to callApi; only DONATE_WATER_PID_LIST is handled, so other tags are
     * dropped. A non-2xx response shows the response's toString text.
     */
    override fun <T> onResponseSuccess(call: Call<T>?, response: Response<T>, retype: String) {
        if (response.isSuccessful) {
            when (retype) {
                ApiRequestTypes.DONATE_WATER_PID_LIST -> {
                    this.view.showDonateWaterPidList(response.body() as DonateWaterPidListRes)
                }
            }
        } else {
            this.view.showMsg(response.toString())
        }
    }

    override fun <T> onResponseFailure(call: Call<T>?, responseError: Throwable, retype: String) {
        // An UnknownHostException while the connectivity check still reports a connection is shown
        // as a no-internet message; any other failure gets the generic text.
        if (responseError is UnknownHostException && ConnectivityReceiver.isConnected()) {
            view.showMsg("No internet connection. Please check your internet settings.")
        } else {
            view.showMsg("An error occurred. Please try again later.")
        }
    }

    /**
     * Runs after the property initializers. iRequest is given this presenter as its callback
     * target, so responses come back to onResponseSuccess and onResponseFailure.
     */
    init {
        this.view = view
        iRequest = ApiResponsePresenter(this)
    }
}
