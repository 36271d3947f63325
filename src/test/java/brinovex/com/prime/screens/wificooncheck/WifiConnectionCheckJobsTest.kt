/*
 * Tests the check that the linked purifier PRM000002 came online, run against the stub backend.
 * Each screen is built by check() with an intent carrying the "update" text and a "source", and
 * the test then polls until the screen starts an activity or shows a dialog. checks() counts
 * conn-check requests in the stub's log, so when one test opens two screens the second adds to the
 * first's count. The session setters only affect screens built after them, so each one comes
 * before the next check().
 */
package brinovex.com.prime.screens.wificooncheck

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

import brinovex.com.prime.R
import brinovex.com.prime.screens.LinkedCustomer
import brinovex.com.prime.screens.NavigationForConnectivityActivity
import brinovex.com.prime.screens.dashboard.DashBoardActivity

/** The check that the purifier came online, opened by the Wi-Fi login once the purifier took the network. */
@RunWith(RobolectricTestRunner::class)
class WifiConnectionCheckJobsTest : LinkedCustomer("PRM000002") {
    /**
     * setup() takes the activity through create, start and resume, so the check begins as soon as
     * this returns; source defaults to "Wi-Fi".
     */
    private fun check(source: String = "Wi-Fi") = Robolectric.buildActivity(WifiConnectionCheckActivity::class.java,
        Intent().putExtra("update", "OK: connected to HomeNet").putExtra("source", source)).setup().get()

    /**
     * Gives the latest dialog only while it is showing, so polling on dialog() != null waits for a
     * visible dialog and ignores one already dismissed.
     */
    private fun dialog() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    /**
     * Counts every logged conn-check POST, whatever its answer.
     */
    private fun checks() = stub.log.count { it.startsWith("POST /sponsor/device/life/conn-check") }

    @Test
    fun aPurifierOnlineAfterSetUpLeadsToTheDashboard() {
        val screen = check()
        var next: Intent? = null
        // Robolectric's nextStartedActivity consumes the intent it returns, so the intent is kept
        // in next once found rather than read a second time.
        until(Duration.ofSeconds(1)) { next = shadowOf(screen).nextStartedActivity; next != null }
        assertEquals(DashBoardActivity::class.java.name, next!!.component!!.className)
        assertEquals("Purifier connected", ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.iv_connect_tick).visibility)
        // The details call after the check is refused: the purifier is connected all the same.
        session.setMachineID("PRM000099")
        val refused = check()
        until(Duration.ofSeconds(1)) { next = shadowOf(refused).nextStartedActivity; next != null }
        assertEquals(DashBoardActivity::class.java.name, next!!.component!!.className)
    }

    @Test
    fun leavingBeforeTheWaitsEndOpensNothing() {
        val screen = check("HotSpot")
        screen.tap(R.id.iv_back)
        // Advances the main looper by 30 seconds so any delayed step the screen posted would have
        // run; none may start an activity after back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        assertNull(shadowOf(screen).nextStartedActivity)
    }

    @Test
    fun anOfflinePurifierIsCheckedTwiceThenTheDialogShowsAsItDoesForAFailedCheck() {
        // Offline makes every conn-check answer not-connected, so the screen retries once and then
        // gives up.
        stub.purifiers.getValue("PRM000002").online = false
        val screen = check()
        until(Duration.ofSeconds(1)) { dialog() != null }
        assertEquals(2, checks())
        assertEquals("Purifier not connected", dialog()!!.findViewById<TextView>(R.id.read_text).text.toString())
        dialog()!!.findViewById<View>(R.id.btn_read_more).performClick()
        assertEquals(NavigationForConnectivityActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        // The server turns the check down (a bot it does not know): the row stops and the dialog shows at once.
        session.setBotID("WF0000000099")
        val failed = check()
        until(Duration.ofSeconds(1)) { dialog() != null }
        // 2 from the offline screen plus 1 here: the refused check is not retried.
        assertEquals(3, checks())
        assertEquals(View.INVISIBLE, failed.findViewById<View>(R.id.wifi_connect_progress_bar).visibility)
        assertEquals(View.VISIBLE, failed.findViewById<View>(R.id.iv_connect_cross).visibility)
    }
}
