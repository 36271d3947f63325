/*
 * Handles KYC lookups and updates for an account screen. Each request method first checks
 * connectivity, then hands a service call and a request-type tag to ApiResponsePresenter.
 * ApiResponsePresenter reports back through this object's IResponseInterface callbacks.
 * onResponseSuccess uses the tag to choose which model to cast the body to and which view method
 * to call, so each request's tag must match the body type its service call returns. With no
 * connection, the request is skipped and the view gets the no-internet string resource.
 */
package brinovex.com.prime.screens.account

import java.net.UnknownHostException

import retrofit2.Call
import retrofit2.Response

import brinovex.com.prime.R
import brinovex.com.prime.apipresenter.ApiResponsePresenter
import brinovex.com.prime.interfaces.IResponseInterface
import brinovex.com.prime.models.KYCRes
import brinovex.com.prime.models.UpdateKycRes
import brinovex.com.prime.network.ApiRequestTypes
import brinovex.com.prime.receivers.ConnectivityReceiver
import brinovex.com.prime.utils.AppController

class AccountPresenter(var view: IAccountView) :
    IAccountPresenter, IResponseInterface {

    init {
        this.view = view
    }

    /**
     * Passes this presenter as the callback target, so replies arrive in onResponseSuccess or
     * onResponseFailure.
     */
    private var iRequest: ApiResponsePresenter = ApiResponsePresenter(this)

    override fun getKycDetails(hashMap: HashMap<String, String>) {
        if (ConnectivityReceiver.isConnected()) {
            iRequest.callApi(
                AppController.service.getKycDetails(hashMap),
                ApiRequestTypes.GET_KYC_DETAILS
            )
        } else {
            view.showMsg(AppController.context.getString(R.string.error_no_internet))
        }
    }

    override fun updateKyc(hashMap: HashMap<String, String>) {
        if (ConnectivityReceiver.isConnected()) {
            iRequest.callApi(
                AppController.service.updateKycDetails(hashMap),
                ApiRequestTypes.UPDATE_KYC_DETAILS
            )
        } else {
            view.showMsg(AppController.context.getString(R.string.error_no_internet))
        }
    }

    override fun <T> onResponseSuccess(call: Call<T>?, response: Response<T>, retype: String) {
        if (response.isSuccessful && response.body() != null) {
            if (retype == ApiRequestTypes.GET_KYC_DETAILS) {
                val kycRes = response.body() as KYCRes
                if (kycRes.status.equals("OK", ignoreCase = true)) {
                    view.showKycDetailsRes(kycRes)
                } else if (kycRes.status.equals("Error", ignoreCase = true)) {
                    // Shows the HTTP reason phrase rather than a body field; a status other than
                    // OK or Error shows nothing.
                    view.showMsg(response.message())
                }
            } else if (retype == ApiRequestTypes.UPDATE_KYC_DETAILS) {
                val updateKycRes = response.body() as UpdateKycRes
                if (updateKycRes.status.equals("OK", ignoreCase = true)) {
                    view.updateKycRes(updateKycRes)
                } else {
                    view.showMsg(updateKycRes.status)
                }
            }
        }
    }

    override fun <T> onResponseFailure(call: Call<T>?, responseError: Throwable, retype: String) {
        // An UnknownHostException while the device reports a connection still gets the no-internet
        // text; every other failure gets a generic message.
        if (responseError is UnknownHostException && ConnectivityReceiver.isConnected()) {
            view.showMsg("No internet connection. Please check your internet settings.")
        } else {
            view.showMsg("An error occurred. Please try again later.")
        }
    }
}
