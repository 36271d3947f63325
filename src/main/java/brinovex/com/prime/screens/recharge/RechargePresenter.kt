/*
 * Fetches recharge plan descriptions and BLE details for a view. Both requests go through one
 * ApiResponsePresenter, whose callbacks come back to this presenter. Each request method first
 * checks ConnectivityReceiver.isConnected and, when offline, shows a no-internet message instead
 * of making the call. The request-type string sent with each call is what onResponseSuccess later
 * uses to pick the model to cast the body to and the view method to call. Failures reach the view
 * only as a text message.
 */
package brinovex.com.prime.screens.recharge

import java.net.UnknownHostException

import retrofit2.Call
import retrofit2.Response

import brinovex.com.prime.R
import brinovex.com.prime.apipresenter.ApiResponsePresenter
import brinovex.com.prime.interfaces.IResponseInterface
import brinovex.com.prime.models.BleDetailsRes
import brinovex.com.prime.models.RechargeDetailsDescRes
import brinovex.com.prime.network.ApiRequestTypes
import brinovex.com.prime.receivers.ConnectivityReceiver
import brinovex.com.prime.utils.AppController

class RechargePresenter(var view: IRechargeView) : IRechargePresenter,  IResponseInterface{

    /**
     * Passes itself as the response interface, so every result of callApi arrives at
     * onResponseSuccess or onResponseFailure below.
     */
    private var iRequest = ApiResponsePresenter(this)


    override fun doRecharge(purifierId: String) {
        if (ConnectivityReceiver.isConnected) {
            iRequest.callApi(AppController.service.getRechargeDetailsDesc(purifierId),
                ApiRequestTypes.RECHARGE_DETAILS)
        } else {
            view.showMsg(AppController.context.getString(R.string.error_no_internet))
        }
    }

    override fun getBleDetails(data: HashMap<String, String>) {
        if (ConnectivityReceiver.isConnected) {
            iRequest.callApi(AppController.service.getBleDetails(data),
                ApiRequestTypes.GET_BLE_DETAILS)
        } else {
            view.showMsg(AppController.context.getString(R.string.error_no_internet))
        }
    }


    /**
     * Responses that are not successful, or that have a null body, reach neither view method, and
     * a retype matching neither request type is ignored as well.
     */
    override fun <T : Any?> onResponseSuccess(call: Call<T>, response: Response<T>, retype: String) {
        if (response.isSuccessful && response.body() != null) {
            if (retype == ApiRequestTypes.RECHARGE_DETAILS) {
                view.showRechargesList(response.body() as RechargeDetailsDescRes)
            }else if(retype == ApiRequestTypes.GET_BLE_DETAILS){
                             // The status is compared with OK ignoring case, and the body is
                             // handed to showBleDetailsRes in both branches.
                             if((response.body() as BleDetailsRes).status.equals("OK",true)){
                                          view.showBleDetailsRes(response.body() as BleDetailsRes)
                               }else{
                                   view.showBleDetailsRes(response.body() as BleDetailsRes)
                               }
            }
        }

    }


    override fun <T : Any?>  onResponseFailure(call: Call<T>, responseError: Throwable, retype: String) {
        // Only an UnknownHostException raised while the receiver still reports a connection gets
        // the no-internet wording; any other throwable gets the generic message.
        if (responseError is UnknownHostException && ConnectivityReceiver.isConnected) {
            view.showMsg("No internet connection. Please check your internet settings.")
        } else {
            view.showMsg("An error occurred. Please try again later.")
        }

    }

}
