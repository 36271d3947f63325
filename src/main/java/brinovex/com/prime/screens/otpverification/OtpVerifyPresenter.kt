/*
 * Checks connectivity, sends the OTP screen's requests through ApiResponsePresenter, and turns the
 * replies into view callbacks. Each request method tags its Retrofit call with an ApiRequestTypes
 * value. ApiResponsePresenter calls back here through IResponseInterface with that tag, and
 * onResponseSuccess uses it to cast the body to the matching model. With no connection, no call is
 * made and the view gets the no-internet string.
 */
package brinovex.com.prime.screens.otpverification

import java.net.UnknownHostException

import retrofit2.Call
import retrofit2.Response

import brinovex.com.prime.R
import brinovex.com.prime.apipresenter.ApiResponsePresenter
import brinovex.com.prime.interfaces.IResponseInterface
import brinovex.com.prime.models.LoginDetailsRes
import brinovex.com.prime.models.SignUpRes
import brinovex.com.prime.models.VerifyOTPRes
import brinovex.com.prime.models.input.VerifyOtpIp
import brinovex.com.prime.network.ApiRequestTypes
import brinovex.com.prime.receivers.ConnectivityReceiver
import brinovex.com.prime.utils.AppController

class OtpVerifyPresenter(view: IOtpVerifyView) : IOtpVerifyPresenter, IResponseInterface {

    /**
     * The screen that receives every result; set once from the constructor.
     */
    var view: IOtpVerifyView
    /**
     * Built with this presenter as its callback target, so every reply lands in onResponseSuccess
     * or onResponseFailure.
     */
    private var iRequest: ApiResponsePresenter = ApiResponsePresenter(this)

    init {
        this.view = view
    }

    override fun verifyOtp(verifyOtpIp: VerifyOtpIp) {
        if(ConnectivityReceiver.isConnected()){
            // Tagged VERIFY_OTP, so the reply reaches showVerifyOtpRes, or showOTPError on a 403.
            iRequest.callApi(AppController.service.verifyOtp(verifyOtpIp), ApiRequestTypes.VERIFY_OTP)
        }else{
            view.showMsg(AppController.context.getString(R.string.error_no_internet))
        }
    }

    override fun getLoginDetails(phNo: String) {
        if(ConnectivityReceiver.isConnected()){
            // Tagged CHECK_LOGIN; the body is read as LoginDetailsRes.
            iRequest.callApi(AppController.service.loginDetails(phNo), ApiRequestTypes.CHECK_LOGIN)
        }else{
            view.showMsg(AppController.context.getString(R.string.error_no_internet))
        }
    }

    override fun sendOTP(phno: String) {
        if(ConnectivityReceiver.isConnected()){
            // Tagged SEND_OTP; the body is read as SignUpRes, even though the request sends an
            // OTP.
            iRequest.callApi(AppController.service.sendOtp(phno), ApiRequestTypes.SEND_OTP)
        }else{
            view.showMsg(AppController.context.getString(R.string.error_no_internet))
        }
    }

    override fun <T> onResponseSuccess(call: Call<T>, response: Response<T>, retype: String) {
        // Only 2xx responses reach the typed callbacks; a tag outside the three cases below is
        // ignored.
        if (response.isSuccessful) {
            when (retype) {
                ApiRequestTypes.VERIFY_OTP -> {
                    view.showVerifyOtpRes(response.body() as VerifyOTPRes)
                }
                ApiRequestTypes.CHECK_LOGIN -> {
                    view.showLoginDetailsRes(response.body() as LoginDetailsRes)
                }
                ApiRequestTypes.SEND_OTP -> {
                    view.showSendOtpRes(response.body() as SignUpRes)
                }
            }
        } else {
            // 403 is handled only for OTP verification, as a wrong OTP. A 403 for any other
            // request shows its error body as any other error does.
            if(response.code() == 403 && retype == ApiRequestTypes.VERIFY_OTP){
                when(retype){
                    ApiRequestTypes.VERIFY_OTP -> {
                        view.showOTPError()
                    }
                }
            }else{
                // Shows the raw error body text; for example, a 500 on SEND_OTP displays the
                // server's body as-is.
                view.showMsg(response.errorBody()!!.string())
            }

        }
    }

    override fun <T> onResponseFailure(call: Call<T>, responseError: Throwable, retype: String) {
        // An unresolved host while the device reports a connection gets a fixed no-internet
        // message; every other failure shows the exception's own message.
        if(responseError is UnknownHostException && ConnectivityReceiver.isConnected()){
            view.showMsg("No internet connection. Please check your internet settings.")
        }else{
            view.showMsg(responseError.message)
        }
    }
}
