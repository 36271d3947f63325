/*
 * Sends the screen's two requests through ApiResponsePresenter, each tagged with a request type,
 * and hands the replies back to the view. Without connectivity no request is made and the view
 * gets the no-internet string. Successful replies are cast by their tag, and network failures end
 * in showMsg.
 */
package brinovex.com.prime.screens.wificooncheck

import java.net.UnknownHostException

import retrofit2.Call
import retrofit2.Response

import brinovex.com.prime.R
import brinovex.com.prime.apipresenter.ApiResponsePresenter
import brinovex.com.prime.interfaces.IResponseInterface
import brinovex.com.prime.models.BIDStatusRes
import brinovex.com.prime.models.CustomerAppMyPlansRes
import brinovex.com.prime.models.input.BIDStatusIp
import brinovex.com.prime.network.ApiRequestTypes
import brinovex.com.prime.receivers.ConnectivityReceiver
import brinovex.com.prime.utils.AppController

class WifiConCheckPresenter(view: IWifiConCheckView) :
    IWifiConCheckPresenter,
    IResponseInterface {

    var view = view
    /**
     * Registers this presenter as the IResponseInterface that receives the replies to the calls it
     * starts.
     */
    private var iRequest = ApiResponsePresenter(this)

    override fun getBidStatus(bidStatusIp: BIDStatusIp) {
        if (ConnectivityReceiver.isConnected) {
            iRequest.callApi(AppController.service.getBotStatus(bidStatusIp), ApiRequestTypes.CONN_CHECK)
        } else
            view.showMsg(AppController.context.getString(R.string.error_no_internet))
    }

    override fun getPurifierDetails(deviceCode: String) {
        if (ConnectivityReceiver.isConnected) {
            iRequest.callApi(AppController.service.getCustomerAppPlanDetails(deviceCode), ApiRequestTypes.GET_PID_DETAILS)
        } else
            view.showMsg(AppController.context.getString(R.string.error_no_internet))
    }

    override fun <T : Any> onResponseSuccess(call: Call<T>, response: Response<T>, retype: String) {
        // Non-2xx responses reach the view as their status code, such as "500".
        if (response.isSuccessful) {
            // The tag given to callApi picks the cast, and a tag other than these two gets no view
            // callback. The body must be non-null and of the matching type, or the cast throws.
            when (retype) {
                ApiRequestTypes.CONN_CHECK -> {
                    view.showBidStatus(response.body() as BIDStatusRes)
                }
                ApiRequestTypes.GET_PID_DETAILS -> {
                    view.showPurifierDetailsRes(response.body() as CustomerAppMyPlansRes)
                }
            }
        } else {
            view.showMsg("${response.code()}")
        }
    }

    override fun <T : Any> onResponseFailure(call: Call<T>, responseError: Throwable, retype: String) {
        // An unknown host while the receiver still reports a connection gets a fixed message; any
        // other failure passes its own message, which may be null.
        if (responseError is UnknownHostException && ConnectivityReceiver.isConnected) {
            view.showMsg("No internet connection. Please check your internet settings.")
        } else {
            view.showMsg(responseError.message)
        }
    }
}
