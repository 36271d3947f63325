/*
 * Tests the Wi-Fi login form for the linked purifier PRM000002, both as reached from the networks
 * list and when opened directly for a hotspot. The first test runs the whole path: a row picked on
 * WifiNetworksActivity gives the intent that builds the form, and the submit goes to the stub,
 * which changes that purifier's state and leads to WifiConnectionCheckActivity. The other tests
 * read only the toasts, the name field and the stub's log.
 */
package brinovex.com.prime.screens.wifilogin

import android.content.Intent
import android.view.View
import android.widget.EditText
import java.io.Serializable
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
import brinovex.com.prime.screens.LinkedCustomer
import brinovex.com.prime.screens.wificooncheck.WifiConnectionCheckActivity
import brinovex.com.prime.screens.wifinetworks.WifiNetworksActivity

/** The networks the purifier sees, and the form that sends it the chosen network's password. */
@RunWith(RobolectricTestRunner::class)
class WifiLoginJobsTest : LinkedCustomer("PRM000002") {
    /**
     * Takes the intent as given, so a test can pass in the one another screen started.
     */
    private fun login(intent: Intent) = Robolectric.buildActivity(WifiLoginActivity::class.java, intent).setup().get()

    /**
     * Sets the field's text directly, with no key events.
     */
    private fun WifiLoginActivity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    @Test
    fun aPickedNetworkAndItsPasswordReachThePurifier() {
        // Taking the purifier offline and clearing lastNetwork means the values checked at the end
        // can only come from this submission.
        val p = stub.purifiers.getValue("PRM000002").apply { online = false; lastNetwork = null }
        val networks = Robolectric.buildActivity(WifiNetworksActivity::class.java,
            Intent().putExtra("networks", arrayListOf("HomeNet", "Office") as Serializable)).setup().get()
        // Row 1 is "Office", the second network in the extra.
        networks.rows(R.id.rv_wifi_networks).getChildAt(1).findViewById<View>(R.id.tv_network_name).performClick()
        val form = login(shadowOf(networks).nextStartedActivity)
        assertEquals("Office", form.text(R.id.et_wifi_name))
        assertFalse(form.findViewById<EditText>(R.id.et_wifi_name).isEnabled)
        // The assertion below expects "office-pass", so the padding must be removed before
        // sending.
        form.type(R.id.et_password, " office-pass ")
        var next = form.tap(R.id.btn_submit)
        // The tap may already give the started intent; otherwise poll nextStartedActivity, keeping
        // the first non-null result because reading it consumes it.
        until { next = next ?: shadowOf(form).nextStartedActivity; next != null }
        assertEquals(listOf("Office", "office-pass", true), listOf(p.lastNetwork, p.wifiPassword, p.online))
        assertEquals(WifiConnectionCheckActivity::class.java.name, next!!.component!!.className)
        assertEquals(listOf("Wi-Fi", "OK: connected to Office"), listOf(next!!.getStringExtra("source"), next!!.getStringExtra("update")))
    }

    @Test
    fun anEmptyHotspotNameOrPasswordIsRefused() {
        val form = login(Intent().putExtra("source", "HotSpot").putExtra("ssid", ""))
        form.tap(R.id.btn_submit)
        assertEquals("HotSpot name should not be empty", ShadowToast.getTextOfLatestToast())
        form.type(R.id.et_wifi_name, "Asha's phone")
        form.tap(R.id.btn_submit)
        assertEquals("Password should not be empty", ShadowToast.getTextOfLatestToast())
        // Neither refused submit reached the purifier.
        assertTrue(stub.log.none { it.contains("/setupWifi") })
    }

    @Test
    fun aHotspotOpenedWithoutANameLeavesItToType() {
        // With no ssid extra the name field is left empty and editable, unlike a picked network,
        // whose field is locked.
        val form = login(Intent().putExtra("source", "HotSpot"))
        assertEquals("", form.text(R.id.et_wifi_name))
        assertTrue(form.findViewById<EditText>(R.id.et_wifi_name).isEnabled)
    }
}
