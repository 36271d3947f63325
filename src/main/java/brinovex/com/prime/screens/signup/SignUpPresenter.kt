/*
 * Sends the sign-up request through ApiResponsePresenter and turns the outcome into calls on
 * ISignUpView. With no connection it reports a no-internet string straight away. Otherwise
 * ApiResponsePresenter calls back onResponseSuccess or onResponseFailure, tagged with
 * ApiRequestTypes.SIGNUP.
 */
package brinovex.com.prime.screens.signup

import java.net.UnknownHostException

import retrofit2.Call
import retrofit2.Response

import brinovex.com.prime.R
import brinovex.com.prime.apipresenter.ApiResponsePresenter
import brinovex.com.prime.interfaces.IResponseInterface
import brinovex.com.prime.models.SignUpRes
import brinovex.com.prime.models.input.SignUpIp
import brinovex.com.prime.network.ApiRequestTypes
import brinovex.com.prime.receivers.ConnectivityReceiver
import brinovex.com.prime.utils.AppController

class SignUpPresenter(view: ISignUpView) : ISignUpPresenter, IResponseInterface {
    private var iRequest: ApiResponsePresenter

    override fun signUp(signUpIp: SignUpIp) {
        if (ConnectivityReceiver.isConnected()) {
            iRequest.callApi(AppController.service.signUp(signUpIp), ApiRequestTypes.SIGNUP)
        } else view.showMsg(AppController.context.getString(R.string.error_no_internet))
    }


    override fun <T : Any?> onResponseSuccess(call: Call<T>?, response: Response<T>, retype: String) {
        // Successful SIGNUP responses are passed to the view; a non-2xx one shows its error body.
        if (response.isSuccessful) {
            // The retype check makes this callback ignore responses tagged with any other request
            // type; a successful body is cast straight to SignUpRes.
            if (retype.equals(ApiRequestTypes.SIGNUP)) {
                view.showSignUpRes(response.body() as SignUpRes)
            }
        } else view.showMsg(response.errorBody()?.string())
    }

    /**
     * An UnknownHostException while the receiver still reports a connection gets a fixed message;
     * any other failure shows the throwable's message, which may be null.
     */
    override fun <T : Any?> onResponseFailure(call: Call<T>?, responseError: Throwable, retype: String) {
        if (responseError is UnknownHostException && ConnectivityReceiver.isConnected()) {
            view.showMsg("No internet connection. Please check your internet settings.")
        } else {
            view.showMsg(responseError.message)
        }
    }

    var view: ISignUpView = view

    /**
     * Keeps the constructor's view and builds iRequest with this presenter as its response
     * callback, so signUp can use it right after construction.
     */
    init {
        this.view = view
        iRequest = ApiResponsePresenter(this)
    }
}
