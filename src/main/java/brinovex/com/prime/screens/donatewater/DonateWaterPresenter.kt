/*
 * Turns the donate-water screen's three requests into Retrofit calls through ApiResponsePresenter.
 * Each call is tagged with an ApiRequestTypes key and sent back to the view by that key. Every
 * request first checks ConnectivityReceiver and, when offline, reports the no-internet string
 * through showMsg without calling. On success the body is cast to the model for its tag. A non-2xx
 * response passes its error body text, and a transport failure gives a fixed message.
 */
package brinovex.com.prime.screens.donatewater

import java.net.UnknownHostException

import retrofit2.Call
import retrofit2.Response

import brinovex.com.prime.R
import brinovex.com.prime.apipresenter.ApiResponsePresenter
import brinovex.com.prime.interfaces.IResponseInterface
import brinovex.com.prime.models.BIDStatusRes
import brinovex.com.prime.models.PlanValidationCheckRes
import brinovex.com.prime.models.SyncCommandsRes
import brinovex.com.prime.models.input.BIDStatusIp
import brinovex.com.prime.models.input.PlanValidationCheckIP
import brinovex.com.prime.network.ApiRequestTypes
import brinovex.com.prime.receivers.ConnectivityReceiver
import brinovex.com.prime.utils.AppController

class DonateWaterPresenter(view: IDonateWaterView) : IDonateWaterPresenter, IResponseInterface {
    var view: IDonateWaterView = view
    /**
     * ApiResponsePresenter receives this object as its IResponseInterface, so the results of
     * callApi arrive in onResponseSuccess and onResponseFailure.
     */
    private var iRequest: ApiResponsePresenter = ApiResponsePresenter(this)
    override fun checkSync(syncIp: PlanValidationCheckIP) {
        if (ConnectivityReceiver.isConnected()) {
            iRequest.callApi(AppController.service.syncCheck(syncIp), ApiRequestTypes.CHECK_SYNC)
        } else {
            view.showMsg(AppController.context.getString(R.string.error_no_internet))
        }
    }

    override fun getCmdDetails(deviceCode: String, onlyPending: Boolean) {
        if (ConnectivityReceiver.isConnected()) {
            iRequest.callApi(AppController.service.getCommands(deviceCode, onlyPending), ApiRequestTypes.GET_COMMANDS)
        } else {
            view.showMsg(AppController.context.getString(R.string.error_no_internet))
        }
    }
    override fun getBidStatus(bidStatusIp: BIDStatusIp) {
        if (ConnectivityReceiver.isConnected()) {
            iRequest.callApi(AppController.service.getBotStatus(bidStatusIp),
                    ApiRequestTypes.CONN_CHECK)
        } else {
            view.showMsg(AppController.context.getString(R.string.error_no_internet))
        }
    }

    /**
     * The tag picks the cast, so each tag must stay paired with the service method that returns
     * that model. A successful response with any other tag is ignored.
     */
    override fun <T> onResponseSuccess(call: Call<T>?, response: Response<T>, retype: String) {
        if (response.isSuccessful) {
            if (retype == ApiRequestTypes.CHECK_SYNC) {
                view.checkSyncRes(response.body() as PlanValidationCheckRes)
            } else if (retype == ApiRequestTypes.GET_COMMANDS) {
                view.showCmdDetailsRes(response.body() as SyncCommandsRes)
            }else if(retype == ApiRequestTypes.CONN_CHECK){
                view.showBidStatus(response.body() as BIDStatusRes)
            }
        } else {
            // If errorBody is null, the safe call yields null and toString turns it into the text
            // "null".
            view.showMsg(response.errorBody()?.string().toString())
        }
    }

    override fun <T> onResponseFailure(call: Call<T>?, responseError: Throwable, retype: String) {
        // An UnknownHostException while connectivity reports connected gets the no-internet text;
        // every other failure gets the generic message.
        if (responseError is UnknownHostException && ConnectivityReceiver.isConnected()) {
            view.showMsg("No internet connection. Please check your internet settings.")
        } else {
            view.showMsg("An error occurred. Please try again later.")
        }
    }
}
