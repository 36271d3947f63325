/*
 * Sends the sync screen's three network requests and passes each reply to the matching view
 * method. Each public method first checks connectivity. When offline, it shows the no-internet
 * string and sends nothing. Otherwise it hands the call to a shared request helper together with a
 * request-type tag. The helper is given this presenter as its callback, and replies return through
 * onResponseSuccess or onResponseFailure. There the tag picks which view method gets the body, so
 * every tag sent with a request must match one of those branches.
 */
package brinovex.com.prime.screens.sync

import java.net.UnknownHostException

import retrofit2.Call
import retrofit2.Response

import brinovex.com.prime.R
import brinovex.com.prime.apipresenter.ApiResponsePresenter
import brinovex.com.prime.interfaces.IResponseInterface
import brinovex.com.prime.models.SyncCommandsRes
import brinovex.com.prime.models.input.SyncCommandIP
import brinovex.com.prime.models.input.SyncCommandsUpdatedRes
import brinovex.com.prime.models.input.SyncDataIP
import brinovex.com.prime.network.ApiRequestTypes
import brinovex.com.prime.receivers.ConnectivityReceiver
import brinovex.com.prime.utils.AppController

class SyncPresenter(var view: ISyncView) : ISyncPresenter,
    IResponseInterface {
    /**
     * Built with this presenter as its callback, so each request made through it comes back here
     * with its type string.
     */
    private var iRequest = ApiResponsePresenter(this)

    override fun getBleCmdDetails(deviceCode: String, onlyPending: Boolean) {
        if (ConnectivityReceiver.isConnected()) {
            iRequest.callApi(
                AppController.service.getCommands(
                    deviceCode,
                    onlyPending
                ), ApiRequestTypes.GET_COMMANDS
            )
        } else {
            view.showMsg(AppController.context.getString(R.string.error_no_internet))
        }
    }

    override fun updateSyncCommands(data: SyncCommandIP) {
        if (ConnectivityReceiver.isConnected()) {
            iRequest.callApi(
                AppController.service.updateSyncCommands(
                    data
                ), ApiRequestTypes.UPDATE_SYNC_PURIFIER_CMDS
            )
        } else {
            view.showMsg(AppController.context.getString(R.string.error_no_internet))
        }
    }

    override fun updateSyncPurifierData(data: SyncDataIP) {
        if (ConnectivityReceiver.isConnected()) {
            iRequest.callApi(
                AppController.service.updateSyncPurifierData(
                    data
                ), ApiRequestTypes.UPDATE_SYNC_PURIFIER_DATA
            )
        } else {
            view.showMsg(AppController.context.getString(R.string.error_no_internet))
        }
    }

    override fun <T: Any> onResponseSuccess(call: Call<T>?, response: Response<T>, retype: String) {
        // Non-2xx responses reach the view as their status code, such as "500".
        if (response.isSuccessful) {
            // Both update tags carry a SyncCommandsUpdatedRes body but go to separate view
            // methods. A successful reply with any other tag is dropped without notice.
            if(retype == ApiRequestTypes.GET_COMMANDS){
                view.showBleCmdDetailsRes(response.body() as SyncCommandsRes)
            }else if(retype == ApiRequestTypes.UPDATE_SYNC_PURIFIER_CMDS){
                view.showUpdatedSyncCommandsRes(response.body() as SyncCommandsUpdatedRes)
            }else if(retype == ApiRequestTypes.UPDATE_SYNC_PURIFIER_DATA){
                view.showUpdatedSyncDataRes(response.body() as SyncCommandsUpdatedRes)
            }
        } else {
            view.showMsg("${response.code()}")
        }
    }

    override fun <T> onResponseFailure(call: Call<T>?, responseError: Throwable, retype: String) {
        // A host that cannot be resolved while the device still reports connectivity gets a fixed
        // message. Every other failure shows the throwable's own message, which may be null.
        if (responseError is UnknownHostException && ConnectivityReceiver.isConnected()) {
            view.showMsg("No internet connection. Please check your internet settings.")
        } else {
            view.showMsg(responseError.message)
        }
    }
}
