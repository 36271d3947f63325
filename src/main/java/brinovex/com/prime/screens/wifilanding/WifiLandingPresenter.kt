/*
 * Asks the backend, through Retrofit, for the purifier's status and passes the outcome to the
 * view. getBidStatus only issues the request when ConnectivityReceiver reports a connection, and
 * tags it CONN_CHECK. Replies come back to this object's IResponseInterface methods and are turned
 * into showBidStatus or showMsg calls.
 */
package brinovex.com.prime.screens.wifilanding

import retrofit2.Call
import retrofit2.Response

import brinovex.com.prime.R
import brinovex.com.prime.apipresenter.ApiResponsePresenter
import brinovex.com.prime.interfaces.IResponseInterface
import brinovex.com.prime.models.BIDStatusRes
import brinovex.com.prime.models.input.BIDStatusIp
import brinovex.com.prime.network.ApiRequestTypes
import brinovex.com.prime.receivers.ConnectivityReceiver
import brinovex.com.prime.utils.AppController

class WifiLandingPresenter(var view: IWifiLandingView) : IWifiLandingPresenter,
    IResponseInterface {
    /**
     * This presenter is passed in as the IResponseInterface, so results of callApi arrive at
     * onResponseSuccess and onResponseFailure below.
     */
    private var iRequest: ApiResponsePresenter = ApiResponsePresenter(this)
    override fun getBidStatus(bidStatusIp: BIDStatusIp) {
        // When there is no connection, no request is made and the view receives the no-internet
        // string instead.
        if (ConnectivityReceiver.isConnected()) {
            iRequest.callApi(AppController.service.getBotStatus(bidStatusIp), ApiRequestTypes.CONN_CHECK)
        } else {
            view.showMsg(AppController.context.getString(R.string.error_no_internet))
        }
    }

    override fun <T> onResponseSuccess(call: Call<T>?, response: Response<T>, retype: String) {
        // A successful reply to the CONN_CHECK request reaches the view with its body cast to
        // BIDStatusRes; a non-2xx reply reaches it as its status code, such as "500".
        if (response.isSuccessful && retype == ApiRequestTypes.CONN_CHECK) {
            view.showBidStatus(response.body() as BIDStatusRes)
        } else if (!response.isSuccessful) {
            view.showMsg("${response.code()}")
        }
    }

    override fun <T> onResponseFailure(call: Call<T>?, responseError: Throwable, retype: String) {
        // The throwable's message can be null, and in that case the activity's showMsg only
        // dismisses its progress dialog.
        view.showMsg(responseError.message)
    }
}
