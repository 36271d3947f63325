/*
 * Tests the step that joins the purifier's own Wi-Fi network for PRM000002, with location
 * permission and the phone's Wi-Fi played through Robolectric's ConnectivityManager shadow.
 * validation() grants the permission and builds the screen with its source. purifier() then
 * answers each pending network request until a condition holds. For the "Wi-Fi" source the
 * expected order is join, GET /restart, GET /retrieveWifi, then WifiNetworksActivity with the
 * networks the stub lists. "HotSpot" skips the restart and opens WifiLoginActivity with an empty
 * ssid. A network not found, or a purifier that does not answer the restart, ends in the same
 * dialog.
 */
package brinovex.com.prime.screens.wifinetworkvalidations

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.view.View
import android.widget.TextView
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowToast

import brinovex.com.prime.R
import brinovex.com.prime.screens.LinkedCustomer
import brinovex.com.prime.screens.dashboard.DashBoardActivity
import brinovex.com.prime.screens.wifilogin.WifiLoginActivity
import brinovex.com.prime.screens.wifinetworks.WifiNetworksActivity

/** Joining the Wi-Fi purifier's own network, opened from the router or hotspot choice with its source. */
@RunWith(RobolectricTestRunner::class)
class WifiNetworkValidationsJobsTest : LinkedCustomer("PRM000002") {
    private val app = RuntimeEnvironment.getApplication()

    private fun validation(source: String): WifiNetworkValidationsActivity {
        // Granted before building, so the screen goes straight to joining; the permission test
        // builds without it to see the request.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        return Robolectric.buildActivity(WifiNetworkValidationsActivity::class.java, Intent().putExtra("source", source)).setup().get()
    }

    /** Plays the phone's Wi-Fi: each request for the purifier's network is met (or not found), a second at a time, until done. */
    private fun purifier(found: Boolean, done: () -> Boolean) {
        // The shadow exposes the callbacks the screen registered for its network request.
        val wifi = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        until(Duration.ofSeconds(1)) {
            // While done() is false, every callback is answered and false is returned so the
            // polling goes on; once it is true, no more callbacks fire.
            done() || false.also {
                // Copies the set first, so a callback that unregisters while being answered does
                // not change the set being looped over.
                wifi.networkCallbacks.toList().forEach { if (found) it.onAvailable(ShadowNetwork.newInstance(45)) else it.onUnavailable() }
            }
        }
    }

    private fun WifiNetworkValidationsActivity.next(found: Boolean): Intent {
        var next: Intent? = null
        // next is kept by the lambda because reading nextStartedActivity consumes the intent.
        purifier(found) { next = shadowOf(this).nextStartedActivity; next != null }
        return next!!
    }

    private fun dialog() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    @Test
    fun joinsThePurifierRestartsItAndListsTheNetworksItSees() {
        val list = validation("Wi-Fi").next(found = true)
        assertEquals(WifiNetworksActivity::class.java.name, list.component!!.className)
        // The four networks in the stub's order, unchanged.
        assertEquals(listOf("HomeNet", "HomeNet-5G", "Office", "Guest"), list.getStringArrayListExtra("networks"))
        assertTrue(stub.log.containsAll(listOf("GET /restart -> 200", "GET /retrieveWifi -> 200")))
    }

    @Test
    fun leavingWhileTheNetworkListWaitsOpensNothing() {
        val screen = validation("Wi-Fi")
        // Waits only until the network list has been answered, then leaves before the screen can
        // act on it.
        purifier(found = true) { stub.log.contains("GET /retrieveWifi -> 200") }
        screen.findViewById<View>(R.id.iv_back).performClick()
        // The wait is expected to end without its condition ever holding: no activity started
        // after back.
        assertFalse(until(Duration.ofSeconds(1)) { shadowOf(screen).nextStartedActivity != null })
    }

    @Test
    fun aLocationDeniedForGoodIsNotAskedForAgain() {
        val screen = Robolectric.buildActivity(WifiNetworkValidationsActivity::class.java, Intent().putExtra("source", "Wi-Fi")).setup().get()
        val asked = shadowOf(screen).lastRequestedPermission
        // Every permission is denied; assertSame then shows that no new request replaced the
        // first.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(4) { PackageManager.PERMISSION_DENIED })
        assertSame(asked, shadowOf(screen).lastRequestedPermission)
        assertEquals("Please allow location access to proceed", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theHotspotSourceGoesStraightToItsLogin() {
        val login = validation("HotSpot").next(found = true)
        assertEquals(WifiLoginActivity::class.java.name, login.component!!.className)
        // The ssid extra is present but empty, which leaves the name for the user to type.
        assertEquals(listOf("HotSpot", ""), listOf(login.getStringExtra("source"), login.getStringExtra("ssid")))
        assertTrue(stub.log.none { it.contains("/restart") })
    }

    @Test
    fun aPurifierNotFoundOrNotAnsweringShowsTheDialog() {
        val lost = validation("Wi-Fi")
        // found = false answers every request with onUnavailable.
        purifier(found = false) { dialog() != null }
        assertTrue(dialog()!!.findViewById<TextView>(R.id.read_text).text.contains("purifier not found"))
        assertEquals(View.VISIBLE, lost.findViewById<View>(R.id.iv_wifi_updates_cross).visibility)
        dialog()!!.findViewById<View>(R.id.btn_read_more).performClick()
        assertEquals(DashBoardActivity::class.java.name, shadowOf(lost).nextStartedActivity.component!!.className)
        // Joined, but no purifier answers the restart: the step stops and the same dialog shows.
        stub.accessPoint = "PRM000099"
        val silent = validation("Wi-Fi")
        purifier(found = true) { dialog() != null }
        assertEquals(View.INVISIBLE, silent.findViewById<View>(R.id.wifi_restart_progress_bar).visibility)
        assertTrue(stub.log.contains("GET /restart -> 400"))
    }
}
