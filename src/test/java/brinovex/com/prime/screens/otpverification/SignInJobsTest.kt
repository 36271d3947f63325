/*
 * Tests phone sign-in from the login screen through OTP verification against the stub backend.
 * login() submits a number, and otpScreen() submits PHONE and builds the OTP activity from the
 * intent the login screen started, checking its target and phone extra. sms() reads the code the
 * stub logged as sent, and type() enters a code into the OTP view. The tests cover short numbers,
 * a correct code for a known and an unknown number, short and wrong codes, the resend countdown
 * and changing the number.
 */
package brinovex.com.prime.screens.otpverification

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import brinovex.com.prime.R
import brinovex.com.prime.common.Constants
import brinovex.com.prime.screens.SessionManager
import brinovex.com.prime.screens.StubbedApp
import brinovex.com.prime.screens.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stub.backend.Customer
import java.time.Duration

/** Sign-in by phone: ask for a code, verify it, resend it, change the number. */
@RunWith(RobolectricTestRunner::class)
class SignInJobsTest : StubbedApp() {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Advances the main looper's clock by the given time and runs the tasks that fall due.
     */
    private fun idle(millis: Long = 100) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    private fun nextScreen() = startedScreen()

    private fun login(number: String): LoginActivity = Robolectric.buildActivity(LoginActivity::class.java).setup().get().apply {
        findViewById<EditText>(R.id.et_mobile).setText(number)
        findViewById<View>(R.id.btn_submit).performClick()
    }

    /** Asks for a code on the sign-in screen and opens the OTP screen it starts. */
    private fun otpScreen(): OTPVerification {
        // Requesting a code must start exactly the OTP screen, with the phone passed as an extra.
        login(PHONE)
        val intent = nextScreen()!!
        assertEquals(OTPVerification::class.java.name, intent.component!!.className)
        assertEquals(PHONE, intent.getStringExtra(Constants.PHONE))
        return Robolectric.buildActivity(OTPVerification::class.java, intent).setup().get()
    }

    /**
     * Takes the last SMS the stub logged for PHONE and keeps its final four characters as the
     * code.
     */
    private fun sms() = stub.log.last { it.startsWith("SMS to $PHONE: ") }.takeLast(4)

    private fun OTPVerification.type(code: String) =
        ((findViewById<ViewGroup>(R.id.otp_view)).getChildAt(0) as EditText).setText(code)

    @Test
    fun aTenDigitNumberGetsAnOtpAndAShortOneShowsTheFieldError() {
        // Five digits are too short, so the field error appears, no screen starts and no PUT
        // reaches the stub.
        val short = login("98765")
        idle()
        assertEquals(View.VISIBLE, short.findViewById<View>(R.id.tv_mobile_error).visibility)
        assertNull(shadowOf(app).nextStartedActivity)
        assertTrue(stub.log.none { it.startsWith("PUT") })
        otpScreen()
        assertTrue(stub.log.contains("PUT /auth/auth/send_otp/v2/$PHONE -> 200"))
    }

    @Test
    fun theCodeFromTheSmsLogsInAndFollowsTheRedirectFlag() {
        // An existing customer whose flag is PROFILING is expected to land on the profiling
        // questions.
        val customer = Customer(1, PHONE, "Asha Rao", "asha@mail.example").apply { flag = "PROFILING" }
        stub.customers += customer
        otpScreen().apply { type(sms()); findViewById<View>(R.id.btn_continue).performClick() }
        assertEquals("ProfilingQuestionsActivity", nextScreen()!!.component!!.shortClassName.substringAfterLast('.'))
        val session = SessionManager(app)
        assertTrue(session.isLoggedIn)
        // After login the session holds the customer's user id as the customer id.
        assertEquals(customer.userId, session.custId)
        assertEquals("Asha Rao", session.name)
    }

    @Test
    fun aNewNumberGoesToSignUp() {
        // No customer is registered for PHONE, so a correct code leads to sign-up with the number
        // passed on.
        otpScreen().apply { type(sms()); findViewById<View>(R.id.btn_continue).performClick() }
        val intent = nextScreen()!!
        assertEquals("SignUpActivity", intent.component!!.shortClassName.substringAfterLast('.'))
        assertEquals(PHONE, intent.getStringExtra(Constants.PHONE))
    }

    @Test
    fun aWrongCodeShowsTheOtpErrorAndAShortOneSendsNothing() {
        val screen = otpScreen()
        screen.type("123")
        // A three-digit code leaves continue disabled, and the click that follows must send no
        // login request.
        assertFalse(screen.findViewById<View>(R.id.btn_continue).isEnabled)
        screen.findViewById<View>(R.id.btn_continue).performClick()
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.tv_error_otp).visibility)
        assertTrue(stub.log.none { it.startsWith("POST /auth/otp_login") })

        // A code one more than the sent code, wrapped to four digits; for example, a sent "9999"
        // becomes (9999 + 1) % 10000 = 0, typed as "0000".
        screen.type("%04d".format((sms().toInt() + 1) % 10000))
        // Typing a full-length code hides the earlier error.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.tv_error_otp).visibility)
        screen.findViewById<View>(R.id.btn_continue).performClick()
        until(Duration.ofMillis(100)) { screen.findViewById<View>(R.id.tv_error_otp).visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.tv_error_otp).visibility)
        // The stub refused the wrong code with 403, and no session was created.
        assertTrue(stub.log.contains("POST /auth/otp_login -> 403"))
        assertFalse(SessionManager(app).isLoggedIn)
    }

    @Test
    fun theCodeCanBeResentAfterTheCountdownAndTheNumberChanged() {
        val screen = otpScreen()
        val first = stub.log.count { it.startsWith("SMS to $PHONE") }
        assertEquals(View.GONE, screen.findViewById<View>(R.id.tv_resend).visibility)
        // Forty seconds is past the countdown, after which the resend link appears.
        idle(40_000)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.tv_resend).visibility)
        screen.findViewById<View>(R.id.tv_resend).performClick()
        // After resending, the resend link is hidden, the resent notice is shown and exactly one
        // more SMS is logged.
        until(Duration.ofMillis(100)) { screen.findViewById<View>(R.id.tv_resend_code).visibility == View.VISIBLE }
        assertEquals(first + 1, stub.log.count { it.startsWith("SMS to $PHONE") })
        assertEquals(View.GONE, screen.findViewById<View>(R.id.tv_resend).visibility)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.tv_resend_code).visibility)

        screen.findViewById<View>(R.id.tv_change_number).performClick()
        assertEquals(LoginActivity::class.java.name, nextScreen()!!.component!!.className)
    }

    private companion object {
        const val PHONE = "9876543210"
    }
}
