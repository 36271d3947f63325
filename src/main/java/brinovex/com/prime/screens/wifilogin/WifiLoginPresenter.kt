/*
 * Sends the entered credentials to the setup-Wi-Fi API and turns the result into view callbacks.
 * setUpWifi passes the map to ApiResponsePresenter tagged SETUP_WIFI, and it reports back through
 * onResponseSuccess or onResponseFailure, which call getWifiRes or showMsg on the view.
 */
package brinovex.com.prime.screens.wifilogin

import java.net.UnknownHostException
import java.util.HashMap

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Response

import brinovex.com.prime.apipresenter.ApiResponsePresenter
import brinovex.com.prime.interfaces.IResponseInterface
import brinovex.com.prime.network.ApiRequestTypes
import brinovex.com.prime.receivers.ConnectivityReceiver
import brinovex.com.prime.utils.AppController

class WifiLoginPresenter (var view: IWifiLoginView) : IWifiLoginPresenter,
    IResponseInterface {
    private var iRequest: ApiResponsePresenter = ApiResponsePresenter(this)

    override fun <T : Any?> onResponseSuccess(call: Call<T>, response: Response<T>, retype: String) {
     // A non-2xx status or an empty body goes to showMsg as the bare code, e.g. "404"; only the
     // SETUP_WIFI tag forwards a body.
     if (response.isSuccessful && response.body() != null) {
            when (retype) {
                ApiRequestTypes.SETUP_WIFI -> view.getWifiRes(response.body() as ResponseBody)
            }
        } else {
            view.showMsg("${response.code()}")
        }
    }

    override fun <T : Any?> onResponseFailure(call: Call<T>, responseError: Throwable, retype: String) {
        if (responseError is UnknownHostException && ConnectivityReceiver.isConnected()) {
            view.showMsg("No internet connection. Please check your internet settings.")
        } else {
            // A null exception message becomes the text "null".
            view.showMsg("${responseError.message}")
        }
    }

    /**
     * The SETUP_WIFI tag is what onResponseSuccess matches to route the body back to the view.
     */
    override fun setUpWifi(hashMap: HashMap<String, String>) {
        iRequest.callApi(
            AppController.service.setupWifi(hashMap),
            ApiRequestTypes.SETUP_WIFI
        )
    }
}
