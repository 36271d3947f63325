/*
 * Launches the older home activities directly and checks what they show and how they react to
 * pause, resume and session state. Tests start from the customer linked to PRM000001, and
 * `onWifiPurifier` switches both the stub and the session to the Wi-Fi purifier PRM000004. Several
 * tests change the stub between a pause and a resume to show that the screen reloads on resume.
 * Others check that the logout, progress dialog and last-sync clock follow the activity's
 * lifecycle.
 */
package brinovex.com.prime.screens.home

import android.os.Looper
import android.view.View
import android.widget.TextView
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

import brinovex.com.prime.R
import brinovex.com.prime.network.Backend
import brinovex.com.prime.screens.LinkedCustomer
import brinovex.com.prime.screens.SessionManager
import stub.backend.Command
import stub.backend.Purifier

/** The older home screens, which nothing starts, launched directly. */
@RunWith(RobolectricTestRunner::class)
class OlderHomeJobsTest : LinkedCustomer() {
    /** Moves the customer to the Wi-Fi purifier PRM000004, with litres to spare. */
    private fun onWifiPurifier(): Purifier {
        // Clearing PRM000001's owner leaves PRM000004 as the customer's only purifier.
        stub.purifiers.getValue("PRM000001").owner = null
        val p = stub.purifiers.getValue("PRM000004").apply { owner = customer.userId; consumed = 100 }
        // The session must name the same purifier, connectivity and bot ID as the stub, or the
        // screen would load the old purifier.
        session.apply { setMachineID(p.id); setConnectivity(p.connectivity); setBotID(p.botId) }
        return p
    }

    @Test
    fun theOlderHomeScreenShowsThePurifier() {
        val screen = Robolectric.buildActivity(HomeScreenActivity::class.java).setup().get()
        // Both the greeting and the litres are loaded separately, so the test waits for both
        // before comparing.
        until { screen.text(R.id.tv_litres_left).isNotEmpty() && screen.text(R.id.tv_user).isNotEmpty() }
        assertEquals(listOf("Hi Asha Rao \uD83D\uDC4B", "PRM000001", "180 Litres", "20 days"),
            listOf(R.id.tv_user, R.id.tv_purifier_id, R.id.tv_litres_left, R.id.tv_days).map { screen.text(it) })
    }

    @Test
    fun theConnectedBluetoothHomeShowsThePurifier() {
        val screen = Robolectric.buildActivity(ConnectedBLEActivity::class.java).setup().get()
        until { screen.text(R.id.tv_owner_name).isNotEmpty() && screen.text(R.id.tv_days).isNotEmpty() }
        assertEquals(listOf("Asha Rao", "PRM000001", "20 Days"),
            listOf(R.id.tv_owner_name, R.id.tv_purifier_id, R.id.tv_days).map { screen.text(it) })
        // Weeks left and litres to spare: no recharge is due, so the banner offers a top-up.
        assertEquals(screen.getString(R.string.water_low), screen.text(R.id.btn_validity_over))
    }

    @Test
    fun aSessionLeftByAnOlderInstallIsLoggedOutAndTheScreenCloses() {
        // The session is created again on each pass because the previous pass logged it out.
        for (type in listOf(ConnectedBLEActivity::class.java, HomeScreenActivity::class.java)) {
            session.createLoginSession(customer.userId, customer.id, customer.email, customer.phone)
            // With session_created false, `create()` alone is enough for the screen to log out and
            // finish.
            SessionManager.put("session_created", false)
            val screen = Robolectric.buildActivity(type).create().get()
            assertTrue(screen.isFinishing)
            assertFalse(session.isLoggedIn)
        }
    }

    @Test
    fun aNoticeOnALaterLoadStillPopsUp() {
        val home = Robolectric.buildActivity(ConnectedBLEActivity::class.java).setup()
        until { home.get().text(R.id.tv_owner_name).isNotEmpty() }
        // The notice is added only after the first load, so the pop-up can come only from the
        // reload on resume.
        stub.purifiers.getValue("PRM000001").notice = listOf("New plans are out", "Read More", stub.url + "/water_purifier_faq")
        home.pause().resume()
        assertEquals("New plans are out", dialogWith(R.id.read_text).findViewById<TextView>(R.id.read_text).text.toString())
    }

    @Test
    fun theLastSyncClockStopsWhileTheScreenIsAway() {
        val home = Robolectric.buildActivity(ConnectedBLEActivity::class.java).setup()
        val lastSync = home.get().findViewById<TextView>(R.id.tv_last_sync)
        until { lastSync.text.startsWith("Last Sync") }
        home.pause()
        // The text is cleared after the pause, and two seconds of looper time pass. An empty text
        // afterwards shows no tick rewrote it.
        lastSync.text = ""
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals("", lastSync.text.toString())
    }

    @Test
    fun aRefreshThatCannotReachTheServerTakesTheProgressDown() {
        onWifiPurifier()
        val screen = Robolectric.buildActivity(ConnectedBLEActivity::class.java).setup().get()
        until { screen.text(R.id.tv_days).isNotEmpty() }
        // Port 1 on the loopback address is set only after the first load, so just the refresh
        // request fails to connect.
        System.setProperty(Backend.PROPERTY, "http://127.0.0.1:1")
        screen.findViewById<View>(R.id.btn_refresh).performClick()
        // The progress dialog is up right after the click and must come down once the request
        // fails.
        assertTrue(screen.progress.isShowing)
        idleUntil { !screen.progress.isShowing }
    }

    @Test
    fun theSyncAlertGoesOnceTheCommandsAreSynced() {
        // A pending command for PRM000001 makes the home screen show the not-synced alert.
        stub.commands += Command("PRM000001", 1, "SET_LIMIT:400")
        val home = Robolectric.buildActivity(HomeScreenActivity::class.java).setup()
        val alert = home.get().findViewById<View>(R.id.cv_alert)
        until { alert.visibility == View.VISIBLE }
        assertEquals("Device Not Synced", home.get().text(R.id.tv_message))
        // Marking the command done and then resuming makes the reload hide the alert.
        stub.commands.single().status = "DONE"
        home.pause().resume()
        idleUntil { alert.visibility == View.GONE }
    }

    @Test
    fun theConnectionAlertGoesOnceThePurifierIsBackOnline() {
        // The Wi-Fi purifier is set offline before the screen loads, so the connection alert
        // shows, and it goes again once the purifier is online and the screen resumes.
        val p = onWifiPurifier().apply { online = false }
        val home = Robolectric.buildActivity(HomeScreenActivity::class.java).setup()
        val alert = home.get().findViewById<View>(R.id.cv_alert)
        until { alert.visibility == View.VISIBLE }
        assertEquals("Device not connected", home.get().text(R.id.tv_message))
        p.online = true
        home.pause().resume()
        idleUntil { alert.visibility == View.GONE }
    }
}
