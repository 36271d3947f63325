/*
 * Presenter for the last-network-connectivity screen. It fetches plan details for a device code
 * and a status for a BIDStatusIp, then hands the parsed bodies back to its view. Each request
 * method first checks ConnectivityReceiver.isConnected. When offline, it shows the no-internet
 * string and makes no service call. When online, it passes the Retrofit call and a request-type
 * tag to ApiResponsePresenter, which answers through onResponseSuccess or onResponseFailure, and
 * the tag decides which view method receives the body.
 */
package brinovex.com.prime.screens.lastnetworkconnectivity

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

class WifiLastNetworkConnectivityPresenter(var view:IWifiLastNetworkConnectivityView):IWifiLastNetworkConnectivityPresenter,IResponseInterface {

    /**
     * ApiResponsePresenter is given this presenter as its callback, so results from callApi come
     * back to the two onResponse methods below.
     */
    private val iRequest: ApiResponsePresenter = ApiResponsePresenter(this)

    override fun getPurifierDetails(deviceCode: String) {
        if (ConnectivityReceiver.isConnected) {
            // The GET_PID_DETAILS tag is what pairs this response with the CustomerAppMyPlansRes
            // cast in onResponseSuccess.
            iRequest.callApi(AppController.service.getCustomerAppPlanDetails(deviceCode), ApiRequestTypes.GET_PID_DETAILS)
        } else {
            view.showMsg(AppController.context.getString(R.string.error_no_internet))
        }
    }

    override fun getBidStatus(bidStatusIp: BIDStatusIp) {
        if (ConnectivityReceiver.isConnected) {
            // The CONN_CHECK tag pairs this response with the BIDStatusRes cast.
            iRequest.callApi(AppController.service.getBotStatus(bidStatusIp), ApiRequestTypes.CONN_CHECK)
        } else {
            view.showMsg(AppController.context.getString(R.string.error_no_internet))
        }
    }

    /**
     * Each body is cast to the model that matches its request type. A new request type needs its
     * own branch here, or its successful response is ignored. Unsuccessful responses reach the
     * view as their status code, such as "500".
     */
    override fun <T : Any?> onResponseSuccess(call: Call<T>?, response: Response<T>, retype: String) {
        if (response.isSuccessful) {
            if (retype == ApiRequestTypes.CONN_CHECK) {
                view.showBidStatus(response.body() as BIDStatusRes)
            }else if(retype == ApiRequestTypes.GET_PID_DETAILS) {
                view.showPurifierDetailsRes(response.body() as CustomerAppMyPlansRes)
            }
        } else {
            view.showMsg("${response.code()}")
        }
    }

    override fun <T : Any?> onResponseFailure(call: Call<T>?, responseError: Throwable, retype: String) {
        // Throwable.message may be null, and it is passed unchanged because showMsg takes a
        // nullable string.
        view.showMsg(responseError.message)
    }

}
