/*
 * Tests where the app goes on opening: StartActivity, then the screen DashBoardActivity routes to
 * for each login and onboarding state. It also covers the welcome screen and the logout
 * confirmation, reached from the account menu, the link screen and CommonUtils.logOut. Each test
 * states the session through signIn and reads the next screen from the application's queue of
 * started activities. Robolectric does not start the activity an Intent names, so startApp
 * launches the dashboard itself after asserting that StartActivity asked for it.
 */
package brinovex.com.prime.screens

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import brinovex.com.prime.R
import brinovex.com.prime.common.Constants
import brinovex.com.prime.screens.account.AccountActivity
import brinovex.com.prime.screens.dashboard.DashBoardActivity
import brinovex.com.prime.screens.welcome.WelcomeScreenActivity
import brinovex.com.prime.utils.CommonUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stub.backend.Customer
import java.time.Duration

/** Start and routing, the welcome pause and logging out. */
@RunWith(RobolectricTestRunner::class)
class StartJobsTest : StubbedApp() {
    private lateinit var customer: Customer
    private val app get() = RuntimeEnvironment.getApplication()
    private val session get() = SessionManager(app)

    @Before
    fun start() {
        customer = Customer(1, PHONE, "Asha Rao", "asha@mail.example").apply { flag = "HOME" }
        // The stub's list holds this same object, so a later change to flag is seen by the stub
        // without adding it again.
        stub.customers += customer
        stub.purifiers.getValue(PID).owner = customer.userId
    }

    /**
     * Each call rewrites every field it sets, so a case that turns one flag off starts from the
     * defaults again. A null pid models a customer with no linked purifier.
     */
    private fun signIn(subscriberReferrer: Boolean = true, welcome: Boolean = true, pid: String? = PID) = session.apply {
        createLoginSession(customer.userId, customer.id, customer.email, PHONE)
        setName(customer.name)
        setMachineID(pid)
        setConnectivity("BLE")
        setBotID("A1:B2:C3:D4:E5:01")
        setSubscriberReferrerCheck(subscriberReferrer)
        setCustomerWelcomeCheck(welcome)
    }

    /**
     * By default a plain Intent for the type, with no extras.
     */
    private fun <T : Activity> launch(type: Class<T>, intent: Intent = Intent(app, type)): T =
        Robolectric.buildActivity(type, intent).setup().get()

    /** Runs the main looper, with the stub's replies, until some screen starts another; its class name. */
    private fun nextScreen(): String? = startedScreen()?.component?.className?.substringAfterLast('.')

    /** Opens the app from its launcher screen as Android does; the screen the dashboard routes to. */
    private fun startApp(): String? {
        launch(StartActivity::class.java)
        // StartActivity goes to the dashboard in every case; the routing happens in the dashboard.
        assertEquals("DashBoardActivity", nextScreen())
        // Launched by hand because Robolectric only records the Intent; nextScreen then gives the
        // screen the dashboard sends the customer to.
        launch(DashBoardActivity::class.java)
        return nextScreen()
    }

    @Test
    fun theStartRoutesByLoginAndOnboardingState() {
        // No session yet, so the customer is sent to sign in.
        assertEquals("LoginActivity", startApp())
        customer.flag = "KYC"
        signIn()
        // A "KYC" flag on the stub's customer wins over the session flags, which are all true
        // here.
        assertEquals("KycActivity", startApp())
        customer.flag = "HOME"
        signIn(subscriberReferrer = false)
        assertEquals("GigOrSubscriberActivity", startApp())
        signIn(welcome = false)
        assertEquals("WelcomeScreenActivity", startApp())
        // With onboarding done but no machine id, the customer has to pick a purifier.
        signIn(pid = null)
        assertEquals("DeviceLIstActivity", startApp())
        signIn()
        launch(StartActivity::class.java)
        assertEquals("DashBoardActivity", nextScreen())
        val dashboard = launch(DashBoardActivity::class.java)
        // Steps the clock 100 ms a round until the dashboard is visible and the owner's name is
        // filled in; the assertions below fail if the 10 s run out.
        until(Duration.ofMillis(100)) {
            dashboard.findViewById<View>(R.id.rl_dashboard).visibility == View.VISIBLE && dashboard.findViewById<TextView>(R.id.tvOwnerName).text.isNotEmpty()
        }
        assertEquals(View.VISIBLE, dashboard.findViewById<View>(R.id.rl_dashboard).visibility)
        assertEquals("Asha Rao", dashboard.findViewById<TextView>(R.id.tvOwnerName).text.toString())
    }

    @Test
    fun welcomeSavesItsFlagAndOpensTheDashboard() {
        signIn(welcome = false)
        // Opened with welcome still false; leaving it must store the flag.
        launch(WelcomeScreenActivity::class.java)
        assertEquals("DashBoardActivity", nextScreen())
        assertTrue(session.customerWelcomeCheck!!)
    }

    /**
     * Expects the logout dialog to be the latest one shown. After confirming, it checks that the
     * session is logged out, the "DrinkPrime" preferences are empty and sign-in is the next
     * screen.
     */
    private fun confirmLogout() {
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(app.getString(R.string.logout_message), dialog.findViewById<TextView>(R.id.dialog_title).text.toString())
        dialog.findViewById<View>(R.id.tv_confirm).performClick()
        // Lets the confirm click's posted work run before the session and preferences are read.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(session.isLoggedIn)
        assertEquals(emptyMap<String, Any>(), app.getSharedPreferences("DrinkPrime", Context.MODE_PRIVATE).all)
        assertEquals("LoginActivity", nextScreen())
    }

    @Test
    fun loggingOutFromTheAccountMenuClearsTheSessionAndTheNextStartShowsSignIn() {
        signIn()
        val account = launch(AccountActivity::class.java)
        val rows = account.findViewById<RecyclerView>(R.id.rv_account)
        // The logout row is last and may be off screen; scrolling and idling makes it a bound
        // child.
        rows.scrollToPosition(rows.adapter!!.itemCount - 1)
        shadowOf(Looper.getMainLooper()).idle()
        // Looks through the laid-out children for the row labelled Constants.LOGOUT; first()
        // throws if it is not among them.
        val logout = (0 until rows.childCount).map { rows.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tvAccountMenu).text == Constants.LOGOUT }
        logout.performClick()
        confirmLogout()
        // After logout, a fresh start routes to sign in.
        assertEquals("LoginActivity", startApp())
    }

    @Test
    fun theLinkScreenAndTheSessionExpiryDialogLogOutToo() {
        signIn(pid = null)
        // The source is explicitly null, and FROM_TO marks the device list as the caller.
        val link = launch(MainActivity::class.java, Intent(app, MainActivity::class.java).putExtra("purifier", "")
            .putExtra("source", null as String?).putExtra(Constants.FROM_TO, Constants.DEVICE_LIST))
        // Calls the shared logout helper directly, the path the session-expiry dialog takes; with
        // its cancel view invisible, confirming is the only way out.
        CommonUtils.logOut(link)
        assertEquals(View.INVISIBLE, ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_cancel).visibility)
        confirmLogout()

        // The earlier logout cleared the session, so the customer signs in again before the link
        // screen's own logout view is tried.
        signIn(pid = null)
        link.findViewById<View>(R.id.tv_logout).performClick()
        confirmLogout()
    }

    private companion object {
        const val PHONE = "9876543210"
        const val PID = "PRM000001"
    }
}
