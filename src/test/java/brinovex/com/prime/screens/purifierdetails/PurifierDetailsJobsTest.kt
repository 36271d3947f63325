/*
 * Robolectric tests for the purifier details screen, opened with an "owner" extra for the linked
 * customer, checking what it shows and where its buttons lead. details() builds the activity and
 * waits until the purifier id is filled in, so later reads see the loaded data. sheet() clicks an
 * info icon and returns the newest DialogFragment. The Wi-Fi and time-zone tests change the stub
 * purifiers or the process default time zone before details() runs, because the screen reads them
 * while it loads.
 */
package brinovex.com.prime.screens.purifierdetails

import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.fragment.app.DialogFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.LocalDateTime
import java.util.TimeZone

import brinovex.com.prime.R
import brinovex.com.prime.screens.LinkedCustomer

/** Purifier details, opened from the dashboard with the owner's name. */
@RunWith(RobolectricTestRunner::class)
class PurifierDetailsJobsTest : LinkedCustomer() {
    private fun details(): PurifierDetailsActivity {
        // setup() takes the activity through create, start and resume, so any loading the screen
        // starts there is already under way.
        val screen = Robolectric.buildActivity(PurifierDetailsActivity::class.java, Intent().putExtra("owner", customer.name)).setup().get()
        screen.rows(R.id.rv_report)
        // Waits until the purifier id text is not empty, so the asynchronous details have landed
        // before any test reads a field.
        until { screen.text(R.id.tv_pid).isNotEmpty() }
        return screen
    }

    private fun PurifierDetailsActivity.sheet(id: Int): DialogFragment? {
        findViewById<View>(id).performClick()
        // Runs the main-looper tasks so the dialog's fragment transaction commits before the
        // fragment manager is read.
        shadowOf(Looper.getMainLooper()).idle()
        // The last DialogFragment is taken as the sheet just opened; this returns null if none was
        // added.
        return supportFragmentManager.fragments.filterIsInstance<DialogFragment>().lastOrNull()
    }

    @Test
    fun aBluetoothPurifiersDetailsReportAndShare() {
        val screen = details()
        assertEquals("Asha Rao's purifier", screen.text(R.id.tv_name))
        assertEquals("PRM000001", screen.text(R.id.tv_pid))
        assertEquals("Purifier synced", screen.text(R.id.tvAlertDetails))
        assertTrue(screen.text(R.id.tvPurifierDetailsData).startsWith("Last sync : "))
        assertEquals("IoT ID : A1:B2:C3:D4:E5:01", screen.text(R.id.tv_bot_id))
        assertEquals("Installation ID : 5001", screen.text(R.id.tv_ins_id))
        assertEquals(2, screen.rows(R.id.rv_report).adapter!!.itemCount)
        // The share text carries a URL whose name is URL-encoded: "Asha Rao" becomes "Asha%20Rao",
        // next to installation id 5001 and customer id 1.
        assertTrue(screen.tap(R.id.rl_share)!!.getStringExtra(Intent.EXTRA_TEXT)!!
            .contains("water-report?installid=5001&name=Asha%20Rao&custid=1&referral_code=${customer.referralCode}&"))
        assertTrue(screen.tap(R.id.rl_WaterReportDetails)!!.component!!.className.endsWith("WaterTestReportActivity"))
        assertEquals("home", screen.tap(R.id.btn_sync_now)!!.getStringExtra("source"))
    }

    @Test
    fun theLastSyncIsShownInTheDevicesTimeZone() {
        // Must be set before details() opens the screen, which reads the sync time while it loads.
        stub.purifiers.getValue("PRM000001").lastSync = LocalDateTime.of(2024, 3, 5, 10, 0)
        val zone = TimeZone.getDefault()
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"))
        try {
            // The expected text treats the stored 10:00 as UTC: adding Kolkata's five and a half
            // hours gives 03:30 PM on 05 Mar 24.
            assertEquals("Last sync : 05 - Mar - 24 at 03:30 PM", details().text(R.id.tvPurifierDetailsData))
        } finally {
            // Restores the JVM-wide default zone so later tests in the same process format times
            // as before.
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun theInfoSheetsOpenAndCloseWithOkay() {
        val screen = details()
        for ((button, sheet) in listOf(R.id.iv_wifi_info to WifiInfoBottomSheetFragment::class.java,
                R.id.iv_ble_info to BLEInfoBottomSheetFragment::class.java)) {
            val shown = screen.sheet(button)!!
            assertEquals(sheet, shown.javaClass)
            shown.requireView().findViewById<View>(R.id.btnOk).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue(screen.supportFragmentManager.fragments.none { it is DialogFragment })
        }
    }

    @Test
    fun aWifiPurifierShowsItsNetworkAndRefreshes() {
        // Unlinks the first purifier and links PRM000004, then points the session's machine,
        // connectivity and bot id at it, so the screen loads the Wi-Fi purifier.
        stub.purifiers.getValue("PRM000001").owner = null
        val p = stub.purifiers.getValue("PRM000004").apply { owner = customer.userId }
        session.apply { setMachineID(p.id); setConnectivity(p.connectivity); setBotID(p.botId) }
        val screen = details()
        until { screen.text(R.id.tvAlertDetails) == "Purifier connected" }
        assertEquals("Connected to router - SSID : HomeNet", screen.text(R.id.tv_connectivity_status))
        val before = p.lastSync
        screen.tap(R.id.iv_refresh_data)
        // The refresh updates the stub purifier asynchronously, so this waits for lastSync to
        // change, and the next line checks that it moved forward.
        until { p.lastSync != before }
        assertTrue(p.lastSync > before)
        // With the purifier offline, Connect Now is expected to lead to the last-network
        // connectivity screen.
        p.online = false
        var next = screen.tap(R.id.btn_connect_now)
        // The tap may return null if the screen starts the activity later, so this polls
        // nextStartedActivity and keeps the first non-null intent.
        until { next = next ?: shadowOf(screen).nextStartedActivity; next != null }
        assertTrue(next!!.component!!.className.endsWith("WifiLastNetworkConnectivityActivity"))
        assertEquals("home", screen.tap(R.id.rl_wifi_settings)!!.getStringExtra("from"))
    }
}
