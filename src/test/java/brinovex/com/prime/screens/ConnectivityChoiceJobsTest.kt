/*
 * Checks that each choice on the connectivity screen opens the Wi-Fi validation screen with a
 * source extra naming that choice. It also checks that, with Wi-Fi off, the hotspot choice opens
 * nothing and shows a toast.
 */
package brinovex.com.prime.screens

import android.content.Intent
import android.net.wifi.WifiManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

import brinovex.com.prime.R
import brinovex.com.prime.screens.wifinetworkvalidations.WifiNetworkValidationsActivity

/** The choice of router Wi-Fi or phone hotspot, opened from the dashboard with from=home. */
@RunWith(RobolectricTestRunner::class)
class ConnectivityChoiceJobsTest : LinkedCustomer("PRM000002") {
    @Test
    fun eachChoiceOpensTheValidationWithItsSourceAndWifiOffIsToldToTurnItOn() {
        val screen = Robolectric.buildActivity(NavigationForConnectivityActivity::class.java, Intent().putExtra("from", "home")).setup().get()
        val router = screen.tap(R.id.rl_wifi)!!
        assertEquals(WifiNetworkValidationsActivity::class.java.name, router.component!!.className)
        assertEquals("Wi-Fi", router.getStringExtra("source"))
        assertEquals("HotSpot", screen.tap(R.id.rl_hotspot)!!.getStringExtra("source"))
        // Wi-Fi is switched off only after both taps, so those ran with it on; the router choice
        // is not tapped again.
        RuntimeEnvironment.getApplication().getSystemService(WifiManager::class.java).isWifiEnabled = false
        // Null here means the tap started no activity.
        assertNull(screen.tap(R.id.rl_hotspot))
        assertEquals("Please turn On Wi-Fi to proceed", ShadowToast.getTextOfLatestToast())
    }
}
