/*
 * Checks where the donate-water screen sends the customer, depending on the purifier in the
 * session. `signIn` makes the customer own the given purifier and copies its connectivity and bot
 * ID into the session before the screen is launched. A Bluetooth purifier with pending commands
 * stores them locally and offers a sync. A connected Wi-Fi purifier opens the purifier list for
 * donating or topping up, and an offline one opens the connection choice. `waitFor` and
 * `nextStarted` poll the looper for the next dialog or started intent. `pickFirst` then opens the
 * list screen from that intent and taps its first row.
 */
package brinovex.com.prime.screens.donatewater

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

import brinovex.com.prime.R
import brinovex.com.prime.screens.NavigationForConnectivityActivity
import brinovex.com.prime.screens.SessionManager
import brinovex.com.prime.screens.StubbedApp
import brinovex.com.prime.screens.donatelitres.DonateLitresActivity
import brinovex.com.prime.screens.donatewaterpidList.DonateWaterPidListActivity
import brinovex.com.prime.screens.donatewatertopup.DonateTopUpActivity
import brinovex.com.prime.screens.sync.SyncActivity
import brinovex.com.prime.utils.DatabaseHandler
import stub.backend.Command
import stub.backend.Customer

/** Donate water, from the account menu: the purifier's sync or connection check, then the purifiers to donate to or top up. */
@RunWith(RobolectricTestRunner::class)
class DonateWaterJobsTest : StubbedApp() {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Setting connectivity and bot ID from the stub's purifier makes the screen take the same
     * branch that purifier would.
     */
    private fun signIn(pid: String): DonateWaterActivity {
        val customer = Customer(1, "9876543210", "Asha Rao", "asha@mail.example").apply { flag = "HOME" }
        stub.customers += customer
        val p = stub.purifiers.getValue(pid).apply { owner = customer.userId }
        SessionManager(app).apply {
            createLoginSession(customer.userId, customer.id, customer.email, customer.phone)
            setMachineID(pid)
            setConnectivity(p.connectivity)
            setBotID(p.botId)
        }
        return Robolectric.buildActivity(DonateWaterActivity::class.java).setup().get()
    }

    /**
     * Polls until `value` yields non-null and returns that value. The last value read is kept so
     * the caller gets exactly what ended the wait.
     */
    private fun <T> waitFor(value: () -> T?): T {
        var got: T? = null
        idleUntil { got = value(); got != null }
        return got!!
    }

    /**
     * Each call takes the next intent started by this activity, so successive calls return the
     * started screens in order.
     */
    private fun android.app.Activity.nextStarted(): Intent = waitFor { shadowOf(this).nextStartedActivity }

    @Test
    fun pendingCommandsOfABluetoothPurifierAreStoredAndLeadToSync() {
        // The command waits in the stub for PRM000001 before sign-in.
        stub.commands += Command("PRM000001", 1, "SET_LIMIT:400")
        val screen = signIn("PRM000001")
        screen.findViewById<View>(R.id.btn_donate_litres).performClick()
        val popup = waitFor { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }
        popup.findViewById<View>(R.id.lyt_popup_sync_now).performClick()
        assertEquals(SyncActivity::class.java.name, screen.nextStarted().component!!.className)
        // The pending command must now be in the local database, with its text unchanged.
        assertEquals(listOf("SET_LIMIT:400"), DatabaseHandler(app).getAllCommands().map { it.command })
    }

    @Test
    fun aConnectedWifiPurifierOpensThePurifiersToDonateOrTopUp() {
        val screen = signIn("PRM000002")
        screen.findViewById<View>(R.id.btn_donate_litres).performClick()
        // The list screen is started with source "Donate Litres". Tapping a row there leads to the
        // donate-litres screen.
        val donate = screen.nextStarted()
        assertEquals("Donate Litres", donate.getStringExtra("source"))
        assertEquals(DonateLitresActivity::class.java.name, pickFirst(donate).component!!.className)
        screen.findViewById<View>(R.id.btn_top_up).performClick()
        val topUp = pickFirst(screen.nextStarted())
        // The top-up path reaches the top-up screen for PRM000006, the first purifier offered.
        assertEquals(listOf(DonateTopUpActivity::class.java.name, "PRM000006"), listOf(topUp.component!!.className, topUp.getStringExtra("deviceCode")))
    }

    /**
     * Opens the list screen with the intent the caller received and waits for at least one row. It
     * lays the list out on a fixed 1000×1000 area so the rows exist, checks that the first is a
     * community purifier, taps it and returns what it started.
     */
    private fun pickFirst(list: Intent): Intent {
        val screen = Robolectric.buildActivity(DonateWaterPidListActivity::class.java, list).setup().get()
        val rows = screen.findViewById<RecyclerView>(R.id.rv_donate_list)
        waitFor { rows.adapter!!.itemCount.takeIf { it > 0 } }
        rows.measure(0, 0)
        rows.layout(0, 0, 1000, 1000)
        val row = rows.getChildAt(0)
        assertTrue(row.findViewById<TextView>(R.id.tv_pid_school_name).text.startsWith("Community purifier"))
        row.findViewById<View>(R.id.ll_pid_list).performClick()
        return screen.nextStarted()
    }

    @Test
    fun anOfflineWifiPurifierGoesToTheConnectionChoice() {
        // PRM000004 is taken offline before sign-in, so the check at the button press finds it
        // unreachable.
        stub.purifiers.getValue("PRM000004").online = false
        val screen = signIn("PRM000004")
        screen.findViewById<View>(R.id.btn_donate_litres).performClick()
        assertEquals(NavigationForConnectivityActivity::class.java.name, screen.nextStarted().component!!.className)
    }
}
