/*
 * Connects a KYC view to the network layer. Each request method checks
 * ConnectivityReceiver.isConnected first. If connected, it passes a Retrofit call from
 * AppController.service to ApiResponsePresenter, tagged with a request type; if not, it sends the
 * view a no-internet message. ApiResponsePresenter reports back to this object, and the two
 * response methods use the tag to pick the view callback, so a caller sees every outcome through
 * IKYCView.
 */
package brinovex.com.prime.screens.kyc

import java.net.UnknownHostException

import retrofit2.Call
import retrofit2.Response

import brinovex.com.prime.R
import brinovex.com.prime.apipresenter.ApiResponsePresenter
import brinovex.com.prime.interfaces.IResponseInterface
import brinovex.com.prime.models.KycResPayload
import brinovex.com.prime.models.LoginDetailsRes
import brinovex.com.prime.models.input.KycIP
import brinovex.com.prime.network.ApiRequestTypes
import brinovex.com.prime.receivers.ConnectivityReceiver
import brinovex.com.prime.utils.AppController

class KYCPresenter(var view: IKYCView) : IKYCPresenter,
    IResponseInterface {

    private var iRequest: ApiResponsePresenter
    init {
        // Passing this registers the presenter as the receiver of responses for every call made
        // through iRequest.
        iRequest = ApiResponsePresenter(this)
    }

    override fun updateKyc(kycIP: KycIP) {
        if (ConnectivityReceiver.isConnected)
            iRequest.callApi(AppController.service.updateKyc(kycIP), ApiRequestTypes.KYC)
        else
            view.showMsg(AppController.context.getString(R.string.error_no_internet))
    }

    override fun getUserDetails(phNo: String) {
        if (ConnectivityReceiver.isConnected)
            iRequest.callApi(AppController.service.loginDetails(phNo), ApiRequestTypes.CHECK_LOGIN)
        else
            view.showMsg(AppController.context.getString(R.string.error_no_internet))
    }

    /**
     * The tag alone decides the cast, so a body of another type throws ClassCastException. A
     * successful response with any other tag is dropped, and an absent error body is sent to the
     * view as the text "null".
     */
    override fun <T : Any?> onResponseSuccess(call: Call<T>, response: Response<T>, retype: String) {
        if (response.isSuccessful) {
            if (retype == ApiRequestTypes.KYC) {
                view.showKycRes(response.body() as KycResPayload)
            } else if (retype == ApiRequestTypes.CHECK_LOGIN) {
                view.showLoginDetailsRes(response.body() as LoginDetailsRes)
            }
        } else {
            view.showMsg(response.errorBody()?.string().toString())
        }
    }

    /**
     * Every failure ends in showMsg, so the view always leaves its loading state; the message
     * passed may be null.
     */
    override fun <T : Any?> onResponseFailure(call: Call<T>, responseError: Throwable, retype: String) {
        if (responseError is UnknownHostException && ConnectivityReceiver.isConnected)
            view.showMsg("No internet connection. Please check your internet settings.")
        else
            view.showMsg(responseError.message)
    }

}
