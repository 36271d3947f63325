/*
 * Tests the two ways a signed-in customer links a purifier against the stub backend: tapping a row
 * in DeviceLIstActivity, or typing or scanning an id on MainActivity and pressing its button. Each
 * test first sets up the stub, by giving purifiers an owner or removing the customer. It then
 * clicks and waits with until, which runs the main looper while the stub answers. Results are read
 * from the Intent the screen started, the session's stored ids, the latest toast and the
 * MultiStateView state. Robolectric's nextStartedActivity removes the Intent it returns, so each
 * started screen is seen only once.
 */
package brinovex.com.prime.screens

import android.app.Activity
import android.content.Intent
import android.widget.Button
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

import brinovex.com.prime.R
import brinovex.com.prime.customviews.MultiStateView
import brinovex.com.prime.network.Backend
import brinovex.com.prime.screens.dashboard.DashBoardActivity
import brinovex.com.prime.screens.devicelist.DeviceLIstActivity
import stub.backend.Customer

/** Linking a purifier: the list of the customer's purifiers, then the id typed or scanned on MainActivity. */
@RunWith(RobolectricTestRunner::class)
class LinkPurifierJobsTest : StubbedApp() {
    /**
     * The flag is set to "HOME", the same value the other screen tests give their signed-in
     * customer.
     */
    private val customer = Customer(1, "9876543210", "Asha Rao", "asha@mail.example").apply { flag = "HOME" }
    /**
     * A getter, so each use builds a new SessionManager over the test application instead of
     * keeping one instance.
     */
    private val session get() = SessionManager(RuntimeEnvironment.getApplication())

    @Before
    fun signIn() {
        // Runs after StubbedApp.startStub has made stub, so the customer is added to a running
        // backend before any screen asks for it.
        stub.customers += customer
        session.apply {
            createLoginSession(customer.userId, customer.id, customer.email, customer.phone)
            setName(customer.name)
        }
    }

    /**
     * Robolectric takes the Intent off the activity's queue, so a second call returns the next one
     * or null.
     */
    private fun started(activity: Activity) = shadowOf(activity).nextStartedActivity

    /**
     * Purifier "" and source "Account" are the extras every link test opens MainActivity with.
     */
    private fun linkScreen() = Robolectric.buildActivity(MainActivity::class.java,
        Intent().putExtra("purifier", "").putExtra("source", "Account")).setup().get()

    private fun link(activity: MainActivity, id: String): Intent? {
        // Whatever text the field holds is replaced, so one screen can be reused for several
        // attempts.
        activity.findViewById<EditText>(R.id.purifieridmain).setText(id)
        // The button is found by its visible text; flag 1 makes findViewsWithText match on text,
        // and first() throws if no view matches.
        val button = arrayListOf<android.view.View>().also { activity.window.decorView.findViewsWithText(it, "Link purifier", 1) }.first()
        button.performClick()
        var next: Intent? = null
        // Done once the check is answered (the screen leaves its loading state) or refused before it is sent.
        val state = activity.findViewById<MultiStateView>(R.id.multistateview)
        // until returns false after 10 s without failing, so a check that never settles makes link
        // return null, the same as a refused one.
        until { next = started(activity); next != null || state.viewState == 0 }
        // Null means no screen was started: the id was refused, or the check failed.
        return next
    }

    /** Opens the customer's purifier list and waits for its rows. */
    private fun purifierList(): Pair<DeviceLIstActivity, RecyclerView> {
        val list = Robolectric.buildActivity(DeviceLIstActivity::class.java, Intent().putExtra("source", "Account")).setup().get()
        val rows = list.findViewById<RecyclerView>(R.id.rv_devices)
        // Zero is used while the adapter is missing, so the wait also covers the time before the
        // list has an adapter.
        until { (rows.adapter?.itemCount ?: 0) > 0 }
        // The RecyclerView has no children until it is measured and laid out, and getChildAt in
        // the tests needs them.
        rows.measure(0, 0); rows.layout(0, 0, 1080, 1920)
        return list to rows
    }

    @Test
    fun theCustomersPurifiersAreListedAndATapLinksOne() {
        // Two owned purifiers give the two rows asserted below.
        stub.purifiers.getValue("PRM000001").owner = customer.userId
        stub.purifiers.getValue("PRM000004").owner = customer.userId
        val (list, rows) = purifierList()
        assertEquals(2, rows.adapter!!.itemCount)
        // Row index 1 is PRM000004, as the session assertions below show.
        rows.getChildAt(1).performClick()
        var next: Intent? = null
        until { next = started(list); next != null }
        assertEquals(DashBoardActivity::class.java.name, next!!.component!!.className)
        assertEquals("PRM000004", session.machineID)
        // The session keeps this bot id whole, unlike the colon-separated id stored when PRM000001
        // is linked by typing.
        assertEquals("WF0000000004", session.botID)
    }

    @Test
    fun withNoPurifiersTheListOpensTheLinkScreen() {
        val list = Robolectric.buildActivity(DeviceLIstActivity::class.java, Intent().putExtra("source", "Account")).setup().get()
        var next: Intent? = null
        // With no owned purifier in the stub, the list moves on to the link screen without any
        // click.
        until { next = started(list); next != null }
        assertEquals(MainActivity::class.java.name, next!!.component!!.className)
        // The source extra the list was opened with is passed on to MainActivity.
        assertEquals("Account", next!!.getStringExtra("source"))
    }

    @Test
    fun anUnlinkedIdIsLinkedAndTheDashboardOpens() {
        // The id is typed in lower case, yet PRM000001 gets the owner, so the case of the typed id
        // does not block the link.
        val next = link(linkScreen(), "prm000001")
        assertEquals(DashBoardActivity::class.java.name, next!!.component!!.className)
        assertEquals(customer.userId, stub.purifiers.getValue("PRM000001").owner)
        // The bot id ends up in the session as colon-separated pairs.
        assertEquals("A1:B2:C3:D4:E5:01", session.botID)
        assertEquals(customer.referralCode, session.referralCode)
    }

    @Test
    fun anUnknownOrEmptyIdShowsItsMessage() {
        val screen = linkScreen()
        // An unknown id starts no screen, and the screen leaves its loading state after the
        // refusal.
        assertEquals(null, link(screen, "PRM999999"))
        assertEquals("purifier ID is not Active/Uninstalled", ShadowToast.getTextOfLatestToast())
        assertEquals(0, screen.findViewById<MultiStateView>(R.id.multistateview).viewState)
        // An empty id is refused before any request; the expected toast keeps its trailing space,
        // because the comparison is exact.
        link(screen, "")
        assertEquals("please enter a purifier id ", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aFailedCheckTakesTheLoadingStateDown() {
        // With no customers in the stub, the check for a real id fails and the generic error toast
        // is shown.
        stub.customers.clear()
        val screen = linkScreen()
        link(screen, "PRM000002")
        assertEquals("something wrong. please try again", ShadowToast.getTextOfLatestToast())
        assertEquals(0, screen.findViewById<MultiStateView>(R.id.multistateview).viewState)

        // The customer is restored only so the list can load, then removed again before the tap,
        // so only the row's check fails.
        stub.customers += customer
        stub.purifiers.getValue("PRM000001").owner = customer.userId
        val (list, rows) = purifierList()
        stub.customers.clear()
        // Clearing the toasts makes the wait below depend on a new toast, not on the one left over
        // from the first half.
        ShadowToast.reset()
        rows.getChildAt(0).performClick()
        until { ShadowToast.getTextOfLatestToast() == "something wrong. please try again" }
        assertEquals("something wrong. please try again", ShadowToast.getTextOfLatestToast())
        assertEquals(0, list.findViewById<MultiStateView>(R.id.multistateview).viewState)
    }

    @Test
    fun aCustomerWithoutAnEmailLinksAPurifier() {
        // Overwrites the @Before sign-in with a null email; both paths must still reach the
        // dashboard.
        session.createLoginSession(customer.userId, customer.id, null, customer.phone)
        assertEquals(DashBoardActivity::class.java.name, link(linkScreen(), "PRM000001")!!.component!!.className)
        val (list, rows) = purifierList()
        rows.getChildAt(0).performClick()
        var next: Intent? = null
        until { next = started(list); next != null }
        assertEquals(DashBoardActivity::class.java.name, next!!.component!!.className)
    }

    @Test
    fun aCheckThatCannotReachTheServerSaysSo() {
        stub.purifiers.getValue("PRM000001").owner = customer.userId
        val (_, rows) = purifierList()
        // Set after the list has loaded, so only the tap's check goes to the loopback address on
        // port 1; StubbedApp.stopStub clears the property after the test.
        System.setProperty(Backend.PROPERTY, "http://127.0.0.1:1")
        rows.getChildAt(0).performClick()
        until { ShadowToast.getTextOfLatestToast() == "something wrong. please try again" }
        assertEquals("something wrong. please try again", ShadowToast.getTextOfLatestToast())
        // The reset makes the last assertion depend on a toast from the link screen itself.
        ShadowToast.reset()
        assertEquals(null, link(linkScreen(), "PRM000001"))
        assertEquals("something wrong. please try again", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aScannedCodeFillsTheField() {
        val screen = linkScreen()
        screen.findViewById<android.view.View>(R.id.ivqrcodescan).performClick()
        // The scan Intent is consumed here and reused below as the request both results answer.
        val scan = started(screen)
        assertEquals(ScannerActivity::class.java.name, scan.component!!.className)
        // A RESULT_OK result carrying SCAN_RESULT copies the scanned text into the id field.
        shadowOf(screen).receiveResult(scan, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", "PRM000003"))
        assertEquals("PRM000003", screen.findViewById<EditText>(R.id.purifieridmain).text.toString())
        // A cancelled result with no data only shows a toast; the field keeps the earlier scan.
        shadowOf(screen).receiveResult(scan, Activity.RESULT_CANCELED, null)
        assertEquals("Scan Cancelled", ShadowToast.getTextOfLatestToast())
    }
}
