/*
 * Sends the device's Wi-Fi list and restart requests through ApiResponsePresenter and routes each
 * reply to the view by its request type tag. Both requests are sent only while the connectivity
 * check reports no connection; otherwise the call does nothing and the view gets no callback. A
 * successful reply with a body is cast to the type that request returns, and any failure is passed
 * to the view as a text message.
 */
package brinovex.com.prime.screens.wifinetworks

import java.net.UnknownHostException

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Response

import brinovex.com.prime.apipresenter.ApiResponsePresenter
import brinovex.com.prime.interfaces.IResponseInterface
import brinovex.com.prime.models.WifiNetworksRes
import brinovex.com.prime.network.ApiRequestTypes
import brinovex.com.prime.receivers.ConnectivityReceiver
import brinovex.com.prime.utils.AppController

class WifiNetworksPresenter(var view: IWifiNetworksView) : IWifiNetworksPresenter, IResponseInterface {

    /**
     * Registers this presenter as the response callback, so replies come back to onResponseSuccess
     * and onResponseFailure tagged with the reqType given to callApi.
     */
    private var iRequest = ApiResponsePresenter(this)


    override fun <T : Any?> onResponseSuccess(call: Call<T>?, response: Response<T>, retype: String) {
        // Unsuccessful replies and replies without a body are dropped silently, and so are tags
        // other than the two known ones.
        if (response.isSuccessful && response.body() != null) {
            if (retype == ApiRequestTypes.WIFI_NETWORKS)
                view.getNetworksRes(response.body() as WifiNetworksRes)
            else if (retype == ApiRequestTypes.RESTART_WIFI)
                view.restartWifiRes(response.body() as ResponseBody)
        }
    }

    override fun <T : Any?> onResponseFailure(call: Call<T>?, responseError: Throwable, retype: String) {
        // An unresolved host while the check reports a connection is shown as the fixed
        // no-internet text; any other error shows its message, which becomes "null" when the
        // throwable has none.
        if (responseError is UnknownHostException && ConnectivityReceiver.isConnected()) {
            view.showMsg("No internet connection. Please check your internet settings.")
        } else
            view.showMsg(responseError.message.toString())
    }


    // The device API is only reachable while the phone has no internet connection
    override fun getWifiNetworks() {
        if (!ConnectivityReceiver.isConnected()) {
            iRequest.callApi(
                call = AppController.service.getWifiNetworks(),
                reqType = ApiRequestTypes.WIFI_NETWORKS
            )
        }
    }

    override fun restartWifi() {
        if (!ConnectivityReceiver.isConnected()) {
            iRequest.callApi(
                call = AppController.service.restartWifi(),
                reqType = ApiRequestTypes.RESTART_WIFI
            )
        }
    }
}
