/*
 * Connects the device-list screen to the network layer. deviceLIst checks connectivity, then hands
 * a Retrofit call to ApiResponsePresenter, which reports back through onResponseSuccess or
 * onResponseFailure. Those outcomes reach the view as showDevicesList or showMsg.
 */
package brinovex.com.prime.screens.devicelist

import java.net.UnknownHostException

import retrofit2.Call
import retrofit2.Response

import brinovex.com.prime.R
import brinovex.com.prime.apipresenter.ApiResponsePresenter
import brinovex.com.prime.interfaces.IResponseInterface
import brinovex.com.prime.models.DeviceListRes
import brinovex.com.prime.network.ApiRequestTypes
import brinovex.com.prime.receivers.ConnectivityReceiver
import brinovex.com.prime.utils.AppController

class DeviceListPresenter(var view: IDeviceListView) : IDeviceListPresenter, IResponseInterface {


    private var iRequest: ApiResponsePresenter

    init {

        this.iRequest = ApiResponsePresenter(this)
    }

    override fun deviceLIst(hashMap: HashMap<String,String>) {

        if (ConnectivityReceiver.isConnected()) {
            val call = AppController.service.deviceList(hashMap)
            iRequest.callApi(call, ApiRequestTypes.DEVICE_LIST)
        } else {
            // When offline, no request is made and the view gets the no-internet text at once.
            view.showMsg(AppController.context.getString(R.string.error_no_internet))
        }
    }

    override fun <T> onResponseSuccess(call: Call<T>?, response: Response<T>, retype: String) {
        if (response.isSuccessful && response.body() != null) {
            // Only DEVICE_LIST is handled; any other request type with a good body produces no
            // call on the view.
            when (retype) {

                ApiRequestTypes.DEVICE_LIST -> {
                    view.showDevicesList(response.body() as DeviceListRes)
                }
            }
        } else {
            // An HTTP error or an empty body reaches the view as the raw error body text; with no
            // error body, the message is the string null.
            view.showMsg("" + response.errorBody()?.string())
        }
    }

    override fun <T> onResponseFailure(call: Call<T>?, responseError: Throwable, retype: String) {
        // An unknown host while the receiver still reports a connection is shown as a no-internet
        // message. Other throwables show their own message or a fallback.
        if (responseError is UnknownHostException && ConnectivityReceiver.isConnected()) {
            view.showMsg("No internet connection. Please check your internet settings.")
        } else {
            view.showMsg(responseError.message ?: "Unknown error occurred")
        }
    }
}
