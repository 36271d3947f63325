/*
 * Connects the Wi-Fi networks screen to the REST service. getWifiNetworks and restartWifi pass a
 * Retrofit call and a request-type tag to ApiResponsePresenter. The reply comes back through
 * onResponseSuccess or onResponseFailure, where the tag picks which view callback gets the body,
 * and every error ends in view.showMsg.
 */
package brinovex.com.prime.screens.wifinetworkvalidations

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

class WifiNetworksValidationsPresenter(view: IWifiNetworksValidationsView) :
    IWifiNetworksValidationsPresenter, IResponseInterface {

    var view: IWifiNetworksValidationsView
    /**
     * The presenter passes itself as the callback target, so every call made through iRequest
     * reports back to the two onResponse methods below.
     */
    private val iRequest=ApiResponsePresenter(this)
    init {
        this.view=view
    }



    override fun <T> onResponseSuccess(call: Call<T>?, response: Response<T>, retype: String) {
        if (response.isSuccessful){
            // The tag sent with the request decides how the body is cast; a successful reply with
            // any other tag is dropped without reaching the view.
            if (retype == ApiRequestTypes.WIFI_NETWORKS) {
                view.getNetworksRes(response.body() as WifiNetworksRes)
            } else if (retype == ApiRequestTypes.RESTART_WIFI) {
                view.restartWifiRes(response.body() as ResponseBody)
            }
        }else{
            // Non-2xx replies show only the bare HTTP status, for example the text 404.
            view.showMsg(response.code().toString())
        }


    }

    override fun <T> onResponseFailure(call: Call<T>?, responseError: Throwable, retype: String) {
        if (responseError is UnknownHostException && ConnectivityReceiver.isConnected()) {
            view.showMsg("No internet connection. Please check your internet settings.")
        } else {
            view.showMsg(responseError.message.toString())
        }
    }

    override fun getWifiNetworks() {
        iRequest.callApi(AppController.service.getWifiNetworks(), ApiRequestTypes.WIFI_NETWORKS)
    }

    override fun restartWifi() {
     iRequest.callApi(    AppController.service.restartWifi(), ApiRequestTypes.RESTART_WIFI)
    }
}
