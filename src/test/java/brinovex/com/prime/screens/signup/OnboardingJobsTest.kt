/*
 * Walks a new customer through the onboarding screens with Robolectric against the stub: sign-up,
 * the subscriber or referrer choice, KYC, profiling questions and the terms screen. A test either
 * registers a customer in stub.customers with a given flag through signedUp, or writes the session
 * itself. It then opens a single activity with launch, clicks its views, and reads the next
 * started screen through nextScreen and screen(), comparing simple class names. Several tests open
 * a screen before the stub knows the customer, let the first request fail, then add the customer
 * and submit again, so a retry has to work. Results are read back from the stub's customer record,
 * its request log, the session and toasts.
 */
package brinovex.com.prime.screens.signup

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.text.InputType
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import brinovex.com.prime.R
import brinovex.com.prime.common.Constants
import brinovex.com.prime.customviews.MultiStateView
import brinovex.com.prime.screens.SessionManager
import brinovex.com.prime.screens.StubbedApp
import brinovex.com.prime.screens.gigorsubscriber.GigOrSubscriberActivity
import brinovex.com.prime.screens.kyc.KycActivity
import brinovex.com.prime.screens.profilingquestions.ProfilingQuestionsActivity
import brinovex.com.prime.screens.termsandconditions.DPTermsAndConditionsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stub.backend.Customer
import java.time.Duration

/** Onboarding after the OTP: sign-up, subscriber or referrer, KYC, profiling with terms. */
@RunWith(RobolectricTestRunner::class)
class OnboardingJobsTest : StubbedApp() {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Each access builds a new SessionManager on the application; the tests reach the session only
     * through this property.
     */
    private val session get() = SessionManager(app)

    /**
     * Moves the main looper's clock 100 ms ahead and runs the tasks that fall due; it does not
     * wait on any condition.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    /**
     * startedScreen() gives null when no activity was started, and this turns that case into a
     * test failure with a message.
     */
    private fun nextScreen(): Intent = startedScreen() ?: error("no screen started")

    /**
     * Gives the simple class name of the started component, e.g.
     * ...gigorsubscriber.GigOrSubscriberActivity becomes "GigOrSubscriberActivity"; it throws if
     * the intent has no component.
     */
    private fun Intent.screen() = component!!.className.substringAfterLast('.')

    /**
     * setup() runs create, start, postCreate, resume and visible, so the views are attached and
     * clickable when this returns.
     */
    private fun <T : Activity> launch(type: Class<T>, intent: Intent = Intent(app, type)): T =
        Robolectric.buildActivity(type, intent).setup().get()

    /** A customer the stub signed up, with the session the OTP screen leaves. */
    private fun signedUp(flag: String) = Customer(1, PHONE, "Asha Rao", "asha@mail.example").also {
        // The flag is set before the customer joins stub.customers. setPhno stores only the phone;
        // unlike createLoginSession, it does not log the customer in.
        it.flag = flag
        stub.customers += it
        session.setPhno(PHONE)
    }

    /**
     * Fills in name and email, clicks the consent checkbox and submits in one go, each time on a
     * newly launched sign-up screen.
     */
    private fun signUp(name: String, email: String) = launch(SignUpActivity::class.java,
        Intent(app, SignUpActivity::class.java).putExtra(Constants.PHONE, PHONE)).apply {
        findViewById<EditText>(R.id.edit_text_name).setText(name)
        findViewById<EditText>(R.id.edit_text_email).setText(email)
        findViewById<CheckBox>(R.id.checkbox).performClick()
        findViewById<View>(R.id.btn_submit).performClick()
    }

    @Test
    fun signingUpCreatesTheCustomerAndAsksSubscriberOrReferrer() {
        val screen = signUp("Asha Rao", "asha@mail.example")
        val next = nextScreen()
        assertEquals("GigOrSubscriberActivity", next.screen())
        // The "signup" source is the one that later makes a subscriber choice lead to KYC.
        assertEquals("signup", next.getStringExtra("source"))
        assertEquals(PHONE, next.getStringExtra(Constants.PHONE))
        val customer = stub.customers.single()
        assertEquals(listOf(PHONE, "Asha Rao", "asha@mail.example"), listOf(customer.phone, customer.name, customer.email))
        assertEquals(PHONE, session.phno)
        val nameType = screen.findViewById<EditText>(R.id.edit_text_name).inputType
        // Only the class bits are compared; TYPE_MASK_CLASS drops the variation and flag bits, so
        // a text field with, for example, a person-name variation still passes.
        assertEquals(InputType.TYPE_CLASS_TEXT, nameType and InputType.TYPE_MASK_CLASS)
    }

    @Test
    fun anInvalidNameOrEmailShowsItsErrorAndABlankNameTheServersAnswer() {
        val badName = signUp("Asha!", "asha@mail.example")
        assertEquals(View.VISIBLE, badName.findViewById<View>(R.id.tv_name_error).visibility)
        val badEmail = signUp("Asha Rao", "asha@mail")
        assertEquals(View.VISIBLE, badEmail.findViewById<View>(R.id.tv_email_error).visibility)
        // Both invalid forms must stop before any request, so the log has to be empty even after
        // the looper runs.
        idle()
        assertTrue(stub.log.isEmpty())

        // A blank name and an empty email must reach the server. The toast must carry its message,
        // the latest dialog must no longer be showing, no customer may be created, and the screen
        // must stay open.
        val blank = signUp("   ", "")
        until(Duration.ofMillis(100)) { ShadowToast.getTextOfLatestToast() == "firstname is required" }
        assertEquals("firstname is required", ShadowToast.getTextOfLatestToast())
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertTrue(stub.customers.isEmpty())
        assertFalse(blank.isFinishing)
    }

    @Test
    fun theConsentTextLinksOpenTheTermsAndPrivacyScreens() {
        val text = launch(SignUpActivity::class.java, Intent(app, SignUpActivity::class.java).putExtra(Constants.PHONE, PHONE))
            .findViewById<TextView>(R.id.tv_privacy_terms)
        val spanned = text.text as Spanned
        for ((words, screen) in listOf("Term of Service" to "TermsOfServiceActivity", "Privacy Policy" to "PrivacyPolicyActivity")) {
            val at = spanned.toString().indexOf(words)
            // Each link is found by the position of its words in the text, and exactly one
            // ClickableSpan must cover that first character.
            spanned.getSpans(at, at + 1, ClickableSpan::class.java).single().onClick(text)
            assertEquals(screen, nextScreen().screen())
        }
    }

    private fun choose(radio: Int, source: String?): Intent {
        // The source may be null. The screen is left to load its content, one radio button is
        // clicked and submitted, and subscriberReferrerCheck must be true afterwards.
        val screen = launch(GigOrSubscriberActivity::class.java, Intent(app, GigOrSubscriberActivity::class.java)
            .putExtra("source", source).putExtra(Constants.PHONE, PHONE))
        val state = screen.findViewById<MultiStateView>(R.id.multistateview)
        until(Duration.ofMillis(100)) { state.viewState == MultiStateView.VIEW_STATE_CONTENT }
        screen.findViewById<View>(radio).performClick()
        screen.findViewById<View>(R.id.btn_submit).performClick()
        assertTrue(session.subscriberReferrerCheck!!)
        return nextScreen()
    }

    @Test
    fun eachChoiceGoesWhereTheCodeSendsItAndAReferrerIsRecorded() {
        val customer = signedUp("KYC")
        val subscriber = choose(R.id.rb_subscriber, "signup")
        assertEquals("KycActivity", subscriber.screen())
        assertEquals(PHONE, subscriber.getStringExtra(Constants.PHONE))
        assertFalse(session.gigReferrer!!)
        // Without the signup source, a subscriber goes to the welcome screen instead of KYC.
        assertEquals("WelcomeScreenActivity", choose(R.id.rb_subscriber, null).screen())

        // A referrer goes to the welcome screen even from sign-up, gigReferrer becomes true, and a
        // KYC post moves the customer's flag to PROFILING.
        assertEquals("WelcomeScreenActivity", choose(R.id.rb_referrer, "signup").screen())
        assertTrue(session.gigReferrer!!)
        until(Duration.ofMillis(100)) { stub.log.any { it.startsWith("POST /customer/customerDetails/kyc -> 200") } }
        assertEquals("PROFILING", customer.flag)
    }

    @Test
    fun aReferrerWhoseDetailsWereRefusedGetsThemAgainOnSubmit() {
        session.setPhno(PHONE)
        val screen = launch(GigOrSubscriberActivity::class.java, Intent(app, GigOrSubscriberActivity::class.java).putExtra("source", "signup"))
        val state = screen.findViewById<MultiStateView>(R.id.multistateview)
        idleUntil { state.viewState == MultiStateView.VIEW_STATE_CONTENT }
        // The screen loaded before the customer existed, so the first submit is refused. Once the
        // stub knows the customer and the session is logged in, the second submit must go through.
        val customer = signedUp("KYC")
        screen.findViewById<View>(R.id.rb_referrer).performClick()
        screen.findViewById<View>(R.id.btn_submit).performClick()
        idleUntil { state.viewState == MultiStateView.VIEW_STATE_CONTENT && session.isLoggedIn }
        screen.findViewById<View>(R.id.btn_submit).performClick()
        assertEquals("WelcomeScreenActivity", nextScreen().screen())
        until(Duration.ofMillis(100)) { customer.flag == "PROFILING" }
        assertEquals("PROFILING", customer.flag)
    }

    @Test
    fun aKycSubmitAfterRefusedDetailsAsksForThemAgain() {
        session.setPhno(PHONE)
        val screen = launch(KycActivity::class.java)
        // With no customer in the stub yet, the screen's load ends in the stub's "unknown
        // customer" toast.
        idleUntil { ShadowToast.getTextOfLatestToast() == "unknown customer $PHONE" }
        val customer = signedUp("KYC")
        screen.findViewById<EditText>(R.id.et_alt_number).setText("9123456780")
        screen.findViewById<View>(R.id.btn_submit).performClick()
        idleUntil { session.isLoggedIn }
        // This second submit comes after the session is logged in, and it must carry the alternate
        // number typed before the first one.
        screen.findViewById<View>(R.id.btn_submit).performClick()
        assertEquals("ProfilingQuestionsActivity", nextScreen().screen())
        assertEquals("9123456780", customer.alternateNumber)
    }

    @Test
    fun kycPostsTheAlternateNumberAndGoesOnToProfiling() {
        val customer = signedUp("KYC")
        val screen = launch(KycActivity::class.java)
        until(Duration.ofMillis(100)) { session.isLoggedIn }
        screen.findViewById<EditText>(R.id.et_alt_number).setText("9123456780")
        screen.findViewById<View>(R.id.btn_submit).performClick()
        assertEquals("ProfilingQuestionsActivity", nextScreen().screen())
        assertEquals("9123456780", customer.alternateNumber)
        assertEquals("PROFILING", customer.flag)
    }

    @Test
    fun theProfilingAnswersReachTheServerOnceTheTermsAreAgreed() {
        val customer = signedUp("PROFILING")
        // Profiling needs a login session, and signedUp alone only stores the phone.
        session.createLoginSession(customer.userId, customer.id, customer.email, PHONE)
        val screen = launch(ProfilingQuestionsActivity::class.java)
        val options = screen.findViewById<RecyclerView>(R.id.rv_question_options)
        val next = screen.findViewById<View>(R.id.btn_continue)
        until(Duration.ofMillis(100)) { options.childCount > 0 }
        // Continue must be disabled before each question is answered; row 1 answers the first
        // question and row 0 the second.
        for (row in listOf(1, 0)) {
            assertFalse(next.isEnabled)
            options.getChildAt(row).performClick()
            next.performClick()
            idle()
        }
        screen.findViewById<View>(R.id.rl_dob).performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(next.isEnabled)
        next.performClick()
        screen.findViewById<EditText>(R.id.et_profile_text).setText("Teacher")
        screen.findViewById<View>(R.id.btn_submit).performClick()
        val terms = nextScreen()
        assertEquals("DPTermsAndConditionsActivity", terms.screen())

        val agree = launch(DPTermsAndConditionsActivity::class.java, terms)
        val button = agree.findViewById<View>(R.id.btn_agree)
        // Ticking the three boxes still leaves agree disabled, and the click on the disabled
        // button is part of the check; only checkbox_agree enables it.
        for (box in listOf(R.id.checkbox, R.id.checkbox_privacy, R.id.checkbox_service)) agree.findViewById<View>(box).performClick()
        assertFalse(button.isEnabled)
        button.performClick()
        agree.findViewById<View>(R.id.checkbox_agree).performClick()
        assertTrue(button.isEnabled)
        button.performClick()
        assertEquals("DashBoardActivity", nextScreen().screen())
        // Only one profiling post is allowed across the whole flow.
        assertEquals(1, stub.log.count { it.startsWith("POST /customer/customerDetails/profiling") })
        assertEquals(listOf("Q1", "Q2", "Q3", "Q4"), customer.answers.keys.toList())
        // The third answer is the date of birth, which depends on the picker's preset date, so it
        // is skipped; the others come from row 1, row 0 and the typed text.
        assertEquals(listOf("3-4", "Cans", "Teacher"), customer.answers.values.filterIndexed { i, _ -> i != 2 })
        assertEquals("HOME", customer.flag)
    }

    @Test
    fun aRefusedAgreementCanBeRetriedFromTheErrorView() {
        // The customer is not added to stub.customers yet, so the first agree is refused and the
        // error state shows. The customer is added before error_button is pressed, which must
        // switch back to content at once so the second agree succeeds.
        val customer = Customer(1, PHONE, "Asha Rao", "asha@mail.example").apply { flag = "PROFILING" }
        session.createLoginSession(customer.userId, customer.id, customer.email, PHONE)
        val agree = launch(DPTermsAndConditionsActivity::class.java)
        val state = agree.findViewById<MultiStateView>(R.id.multistateview)
        agree.findViewById<View>(R.id.checkbox_agree).performClick()
        agree.findViewById<View>(R.id.btn_agree).performClick()
        idleUntil { state.viewState == MultiStateView.VIEW_STATE_ERROR }
        stub.customers += customer
        agree.findViewById<View>(R.id.error_button).performClick()
        assertEquals(MultiStateView.VIEW_STATE_CONTENT, state.viewState)
        agree.findViewById<View>(R.id.btn_agree).performClick()
        assertEquals("DashBoardActivity", nextScreen().screen())
        assertEquals("HOME", customer.flag)
    }

    private companion object {
        /**
         * signUp, signedUp, the extras and the session all use this one phone, so the stub can
         * match them.
         */
        const val PHONE = "9876543210"
    }
}
