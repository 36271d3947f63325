/*
 * Drives the Wi-Fi reconnect screen in Robolectric against the stub backend, with the linked
 * purifier PRM000002 as the starting point. The activity is created lazily, so each test can first
 * change stub or session state: purifier online flag, bot id or machine id. The tests then walk
 * the router route: a first confirm shows the steps, a second opens the connectivity-check sheet,
 * and the sheet's confirm button either retries the check or leaves for the dashboard. The other
 * tests cover a check answered after its sheet is closed, a refused details call, and the settings
 * route.
 */
package brinovex.com.prime.screens.lastnetworkconnectivity

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import java.time.format.DateTimeFormatter
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

import brinovex.com.prime.R
import brinovex.com.prime.customviews.MultiStateView
import brinovex.com.prime.screens.LinkedCustomer
import brinovex.com.prime.screens.NavigationForConnectivityActivity
import brinovex.com.prime.screens.dashboard.DashBoardActivity

/** Reconnecting a Wi-Fi purifier, opened without extras from the dashboard, purifier details or payment result. */
@RunWith(RobolectricTestRunner::class)
class ReconnectJobsTest : LinkedCustomer("PRM000002") {
    /**
     * Built on first access, so state set earlier in a test body is what the activity's first load
     * sees.
     */
    private val screen by lazy { Robolectric.buildActivity(WifiLastNetworkConnectivityActivity::class.java).setup().get() }

    /**
     * single() fails unless exactly one fragment of type T is attached, and requireView() fails if
     * that fragment has no view yet.
     */
    private inline fun <reified T : Fragment> sheet(): View = screen.supportFragmentManager.fragments.filterIsInstance<T>().single().requireView()

    /** Clicks a view of a sheet and returns the activity it started, if any. */
    private fun View.press(id: Int): Intent? {
        findViewById<View>(id).performClick()
        // Runs the work the click posted, such as fragment transactions and network callbacks,
        // before looking for a started activity.
        shadowOf(Looper.getMainLooper()).idle()
        // Takes the next started intent off the queue, or null when nothing was started.
        return shadowOf(screen).nextStartedActivity
    }

    @Test
    fun theLastConnectionTheStepsAndTheLiveCheckThatRetriesUntilOnline() {
        // Offline before the screen is first touched, so the first live check reports the purifier
        // as not connected.
        val p = stub.purifiers.getValue("PRM000002").apply { online = false }
        until { screen.text(R.id.tvWifiNetwork) == "HomeNet" }
        // Expected date uses day, full month name and two-digit year in the default locale, the
        // same pattern the screen is checked against.
        assertEquals("Connected on : " + p.lastSync.format(DateTimeFormatter.ofPattern("dd MMMM yy", Locale.getDefault())),
            screen.text(R.id.tvConnectedOn))
        screen.tap(R.id.ll_wifi_router)
        // The first confirm only switches the screen to its numbered steps, which the changed
        // button label shows.
        screen.tap(R.id.btn_confirm)
        assertEquals("Confirm if all steps completed", screen.text(R.id.btn_confirm))
        val steps = screen.rows(R.id.rv_steps)
        assertEquals(listOf("Turn off your purifier", "Wait for 15 seconds", "Turn on your purifier again"),
            (0..2).map { steps.getChildAt(it).findViewById<TextView>(R.id.text_timeline_title).text.toString() })
        // The second confirm opens the connectivity-check sheet.
        screen.tap(R.id.btn_confirm)
        val check = sheet<ConnectivityCheckBottomSheetFragment>()
        val status = check.findViewById<TextView>(R.id.tvConnectivityStatus)
        // Waits for the check's answer to replace the loading view.
        until { check.findViewById<View>(R.id.ll_connectivity_view).visibility == View.VISIBLE }
        assertEquals("Purifier not connected yet", status.text.toString())
        p.online = true
        // With the purifier now online, the same confirm button runs the check again.
        check.press(R.id.btnConfirm)
        // The expected status starts with a space and must match exactly.
        until { status.text == " Purifier successfully connected" }
        // Once connected, the same button leaves for the dashboard and finishes this screen.
        assertEquals(DashBoardActivity::class.java.name, check.press(R.id.btnConfirm)!!.component!!.className)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun aRefusedCheckEndsOnTheRetryView() {
        // A bot id the stub does not recognise, so the check is refused.
        session.setBotID("WF0000000099")
        until { screen.text(R.id.tvWifiNetwork) == "HomeNet" }
        screen.tap(R.id.ll_wifi_router)
        screen.tap(R.id.btn_confirm)
        screen.tap(R.id.btn_confirm)
        val check = sheet<ConnectivityCheckBottomSheetFragment>()
        until { check.findViewById<View>(R.id.ll_connectivity_view).visibility == View.VISIBLE }
        // A refused check still ends on the result view, not on the loading spinner.
        assertEquals(View.GONE, check.findViewById<View>(R.id.ll_loading_view).visibility)
        // Restoring the purifier's real bot id lets the retry succeed.
        session.setBotID(stub.purifiers.getValue("PRM000002").botId)
        check.press(R.id.btnConfirm)
        until { check.findViewById<TextView>(R.id.tvConnectivityStatus).text == " Purifier successfully connected" }
        assertEquals("Go to home", check.findViewById<TextView>(R.id.btnConfirm).text.toString())
    }

    @Test
    fun aRefusedDetailsCallStillShowsTheChoice() {
        // An unknown machine id makes the details call fail, and the toast shows "400".
        session.setMachineID("PRM000099")
        val state = screen.findViewById<MultiStateView>(R.id.multistateview)
        until { ShadowToast.getTextOfLatestToast() == "400" }
        // Despite the failure, the content state with the router or hotspot choice stays visible.
        assertEquals(MultiStateView.VIEW_STATE_CONTENT, state.viewState)
    }

    @Test
    fun aCheckAnsweredAfterTheSheetIsClosedIsDropped() {
        until { screen.text(R.id.tvWifiNetwork) == "HomeNet" }
        screen.tap(R.id.ll_wifi_router)
        screen.tap(R.id.btn_confirm)
        // The sheet opens and is closed without the looper running, so the check's answer comes after.
        screen.findViewById<View>(R.id.btn_confirm).performClick()
        // Commits the sheet synchronously without running the looper, so the check's request is
        // still pending.
        screen.supportFragmentManager.executePendingTransactions()
        sheet<ConnectivityCheckBottomSheetFragment>().findViewById<View>(R.id.iv_close).performClick()
        screen.supportFragmentManager.executePendingTransactions()
        // until returns false here, so no activity was started while waiting, even though the
        // check succeeded.
        assertFalse(until { shadowOf(screen).nextStartedActivity != null })
        // The stub did answer the check with 200, so the dropped answer came from the closed
        // sheet, not from a missing request.
        assertTrue(stub.log.contains("POST /sponsor/device/life/conn-check -> 200"))
    }

    @Test
    fun theSettingsRouteGoesBackToTheRouterOrHotspotChoice() {
        // Opens the info sheet, whose OK button starts the router or hotspot choice and finishes
        // this screen.
        screen.tap(R.id.btn_configure)
        assertEquals(NavigationForConnectivityActivity::class.java.name,
            sheet<ConnectivityInfoBottomSheetFragment>().press(R.id.btnOk)!!.component!!.className)
        assertTrue(screen.isFinishing)
    }
}
