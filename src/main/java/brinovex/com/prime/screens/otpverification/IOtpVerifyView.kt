/*
 * Callbacks the presenter uses to hand results back to the OTP screen: plain messages, a wrong-OTP
 * error, and the parsed replies to the verification, login-details and send-OTP requests.
 */
package brinovex.com.prime.screens.otpverification

import brinovex.com.prime.models.LoginDetailsRes
import brinovex.com.prime.models.SignUpRes
import brinovex.com.prime.models.VerifyOTPRes

interface IOtpVerifyView {
    fun showMsg(string: String?)
    fun showOTPError()
    fun showVerifyOtpRes(verifyOTPRes: VerifyOTPRes)
    fun showLoginDetailsRes(loginDetailsRes: LoginDetailsRes)
    fun showSendOtpRes(res: SignUpRes)
}
