/*
 * Sends the OTP request for LoginActivity and turns the result into view calls. When offline, it
 * reports the no-internet string without calling the service. When online, ApiResponsePresenter
 * runs the sendOtp call tagged SEND_OTP and reports back here. A successful SEND_OTP body reaches
 * showSendOtpRes as a SignUpRes. An unsuccessful response shows the raw error body text, and a
 * thrown error shows its message or a fallback.
 */
package brinovex.com.prime.screens.login

import java.net.UnknownHostException

import retrofit2.Call
import retrofit2.Response

import brinovex.com.prime.R
import brinovex.com.prime.apipresenter.ApiResponsePresenter
import brinovex.com.prime.interfaces.IResponseInterface
import brinovex.com.prime.models.SignUpRes
import brinovex.com.prime.network.ApiRequestTypes
import brinovex.com.prime.receivers.ConnectivityReceiver
import brinovex.com.prime.utils.AppController

class LoginPresenter(var view:ILoginView): ILoginPresenter, IResponseInterface {

    private val iRequest:ApiResponsePresenter = ApiResponsePresenter(this)

    override fun sendOTP(phno: String) {
        if(ConnectivityReceiver.isConnected){
            iRequest.callApi(AppController.service.sendOtp(phno),ApiRequestTypes.SEND_OTP)
        }else{
            view.showMsg(AppController.context.getString(R.string.error_no_internet))
        }
    }

    override fun <T : Any?> onResponseSuccess(call: Call<T>?, response: Response<T>, retype: String) {
        if (response.isSuccessful) {
            if (retype == ApiRequestTypes.SEND_OTP) {
                view.showSendOtpRes(response.body() as SignUpRes)
            }
        } else {
            // The server's error body text is shown as the message as it stands.
            view.showMsg(response.errorBody()?.string()!!)
        }
    }

    override fun <T : Any?> onResponseFailure(call: Call<T>?, responseError: Throwable, retype: String) {
        // Handle different failure cases
        when {
            // This branch covers a host that could not be resolved while ConnectivityReceiver
            // still reports a connection; it gets a fixed no-internet message.
            responseError is UnknownHostException &&
                    ConnectivityReceiver.isConnected -> {
                view.showMsg("No internet connection. Please check your internet settings.")
            }

            else -> {
                // For all other types of errors, use the error message if available
                view.showMsg(responseError.message ?: "An error occurred. Please try again later.")
            }
        }
    }
}
