package brinovex.com.prime.screens.otpverification

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

import brinovex.com.prime.models.LoginDetailsRes
import brinovex.com.prime.models.SignUpRes
import brinovex.com.prime.models.VerifyOTPRes
import brinovex.com.prime.models.input.VerifyOtpIp
import brinovex.com.prime.screens.StubbedApp
import brinovex.com.prime.screens.login.ILoginView
import brinovex.com.prime.screens.login.LoginPresenter

/** Sign-in by phone: the login presenter asks for a code, the OTP presenter sends back the one the SMS carried. */
@RunWith(RobolectricTestRunner::class)
class OtpSignInTest : StubbedApp() {
    private val heard = mutableListOf<Any?>()
    private val loginView = object : ILoginView {
        override fun showSendOtpRes(res: SignUpRes) { heard += res }
        override fun showMsg(string: String?) { heard += string }
    }
    private val otpView = object : IOtpVerifyView {
        override fun showMsg(string: String?) { heard += string }
        override fun showOTPError() { heard += "OTP error" }
        override fun showVerifyOtpRes(verifyOTPRes: VerifyOTPRes) { heard += verifyOTPRes }
        override fun showLoginDetailsRes(loginDetailsRes: LoginDetailsRes) { heard += loginDetailsRes }
        override fun showSendOtpRes(res: SignUpRes) { heard += res }
    }

    /** Runs the main looper until the presenter has called its view back. */
    private fun nextCallback(): Any? {
        val before = heard.size
        val end = System.currentTimeMillis() + 10_000
        while (heard.size == before && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        return heard.last()
    }

    private fun codeSentTo(phone: String): String {
        LoginPresenter(loginView).sendOTP(phone)
        assertEquals("OTP sent to $phone", (nextCallback() as SignUpRes).message)
        return stub.log.last { it.startsWith("SMS to $phone: ") }.takeLast(4)
    }

    @Test
    fun theCodeFromTheSmsSignsANewCustomerIn() {
        val code = codeSentTo("9876543210")
        OtpVerifyPresenter(otpView).verifyOtp(VerifyOtpIp("9876543210", code))
        val res = nextCallback() as VerifyOTPRes
        assertTrue(res.new_user)
        assertEquals("SIGNUP", res.redirect_flag)
    }

    @Test
    fun aWrongCodeIsAnOtpError() {
        val code = codeSentTo("9876543210")
        OtpVerifyPresenter(otpView).verifyOtp(VerifyOtpIp("9876543210", "%04d".format((code.toInt() + 1) % 10000)))
        assertEquals("OTP error", nextCallback())
        assertTrue(stub.log.contains("POST /auth/otp_login -> 403"))
    }
}
