/*
 * Requests the OTP screen hands off: verify an OTP, load login details and send an OTP.
 */
package brinovex.com.prime.screens.otpverification

import brinovex.com.prime.models.input.VerifyOtpIp

interface IOtpVerifyPresenter {
    fun verifyOtp(verifyOtpIp: VerifyOtpIp)
    fun getLoginDetails(phNo: String)
    fun sendOTP(phno: String)
}
