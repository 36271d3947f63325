/*
 * Tests DashBoardActivity for a linked purifier against the stub backend: the plan card, alerts,
 * notices, the water test report, connectivity, sharing and navigation. Each test first changes
 * the stub purifier's fields, then opens the dashboard through dashboard(), which waits until the
 * plan, the report and the referral code have arrived. Where a test opens the dashboard again, the
 * new screen reads the stub's current state while the session persists. Results come from view
 * texts, session values, the Intents the screen started and the dialogs Robolectric recorded.
 */
package brinovex.com.prime.screens.dashboard

import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

import brinovex.com.prime.R
import brinovex.com.prime.screens.SessionManager
import brinovex.com.prime.screens.StubbedApp
import brinovex.com.prime.utils.DateHelper
import stub.backend.Customer

/** The dashboard of a linked purifier, launched as the splash screen launches it, against the stub backend. */
@RunWith(RobolectricTestRunner::class)
class DashboardJobsTest : StubbedApp() {
    /**
     * The flag is set to "HOME", the same value the other screen tests give their signed-in
     * customer.
     */
    private val customer = Customer(1, "9876543210", "Asha Rao", "asha@mail.example").apply { flag = "HOME" }
    /**
     * A getter, so each use builds a new SessionManager over the test application.
     */
    private val session get() = SessionManager(RuntimeEnvironment.getApplication())

    @Before
    fun signIn() {
        stub.customers += customer
        session.apply {
            createLoginSession(customer.userId, customer.id, customer.email, customer.phone)
            setName(customer.name)
            setSubscriberReferrerCheck(true)
            setCustomerWelcomeCheck(true)
        }
        // Every test starts on PRM000001; some relink to another purifier with linked.
        linked("PRM000001")
    }

    /**
     * Makes the customer own the purifier in the stub and stores it in the session. A BLE
     * purifier's bot id is split into colon-separated pairs, so "ABCDEF" is stored as "AB:CD:EF".
     */
    private fun linked(id: String) {
        val p = stub.purifiers.getValue(id)
        p.owner = customer.userId
        session.apply {
            setMachineID(id)
            setConnectivity(p.connectivity)
            setBotID(if (p.connectivity == "BLE") p.botId.chunked(2).joinToString(":") else p.botId)
        }
    }

    /** Opens the dashboard and waits for the plan card and the water test report to arrive. */
    private fun dashboard(): DashBoardActivity {
        val screen = Robolectric.buildActivity(DashBoardActivity::class.java).setup().get()
        val rows = screen.findViewById<RecyclerView>(R.id.rv_report)
        // Waits for three separate arrivals: the validity text, at least one report row and a
        // stored referral code.
        until { screen.text(R.id.tvValidityDays).isNotEmpty() && (rows.adapter?.itemCount ?: 0) > 0 && session.referralCode != null }
        // Lays out the report list so its rows exist for getChildAt.
        rows.measure(0, 0); rows.layout(0, 0, 1080, 1920)
        return screen
    }

    @Test
    fun theDashboardShowsTheLinkedPurifier() {
        val screen = dashboard()
        assertEquals("Asha Rao", screen.text(R.id.tvOwnerName))
        // These counts come from the stub purifier's plan as served; the alert test changes them.
        assertEquals("20 Days left", screen.text(R.id.tvValidityDays))
        assertEquals("180 Litres left", screen.text(R.id.tvLitresLeft))
        assertEquals("out of 300 litres", screen.text(R.id.tvTotalLitres))
        assertEquals("Purifier synced in last 48 hours", screen.text(R.id.tvPurifierStatus))
        assertEquals("All good", screen.text(R.id.tvAlertDetails))
        assertTrue(screen.findViewById<View>(R.id.ll_purifier_health).width > 0)
        // With nothing about to run out, the alert card stays hidden.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.ll_alert).visibility)
        assertEquals("Refer and earn", screen.text(R.id.tv_click))
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.layout_banner3).visibility)
        assertEquals(2, screen.findViewById<RecyclerView>(R.id.rv_report).adapter!!.itemCount)
        assertTrue(screen.text(R.id.tv_test_date).startsWith("after AquaNova configuration on "))
        assertEquals(customer.referralCode, session.referralCode)
        // The same installation id appears as installid in the shared report link.
        assertEquals("5001", session.installationId)
        // The update check ran once today; without a store Play Core offers no update, so no dialog.
        assertEquals(DateHelper.getCurrentDate(), session.date)
        assertEquals(null, ShadowDialog.getLatestDialog())
    }

    /** Waits for the notice dialog with this text to be the latest shown. */
    private fun notice(text: String): Dialog {
        // Fails the test after 10 s if no such dialog is shown.
        idleUntil { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.read_text)?.text?.toString() == text }
        return ShadowDialog.getLatestDialog()
    }

    @Test
    fun theNoticePopsUpOnceAndItsButtonOpensTheLink() {
        val p = stub.purifiers.getValue("PRM000001")
        // A notice holds the text, the button label and the link, in that order.
        p.notice = listOf("New plans are out", "Read More", stub.url + "/water_purifier_faq")
        var screen = dashboard()
        val dialog = notice("New plans are out")
        assertEquals("New plans are out", dialog.findViewById<TextView>(R.id.read_text).text.toString())
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.cross_button).visibility)
        dialog.findViewById<View>(R.id.btn_read_more).performClick()
        val page = shadowOf(screen).nextStartedActivity
        assertTrue(page.component!!.className.endsWith("PopUpUrlActivity"))
        // The third element of the notice is passed on as the page's url.
        assertEquals(p.notice!![2], page.getStringExtra("url"))
        // A second dashboard load shows no new dialog, so the same notice pops up only once.
        dashboard()
        assertEquals(dialog, ShadowDialog.getLatestDialog())

        // An "Update Now" notice has no close button, opens its link, and skips the store's update check.
        RuntimeEnvironment.getApplication().getSharedPreferences("DrinkPrime", 0).edit().putBoolean("RanFirstTime", true).commit()
        // Clearing the date makes the daily update check due again; it still being empty at the
        // end shows that the check was skipped.
        session.date = ""
        p.notice = listOf("A new version is out", "Update Now", "market://details?id=brinovex.com.prime")
        screen = dashboard()
        val update = notice("A new version is out")
        assertEquals(View.INVISIBLE, update.findViewById<View>(R.id.cross_button).visibility)
        update.findViewById<View>(R.id.btn_read_more).performClick()
        // Drains every queued Intent, since the link may not be the first one started.
        val opened = generateSequence { shadowOf(screen).nextStartedActivity }.map { it.dataString }.toList()
        assertTrue(opened.toString(), p.notice!![2] in opened)
        assertEquals("", session.date)
    }

    @Test
    fun aNoticeOnALaterLoadStillPopsUp() {
        dashboard()
        stub.purifiers.getValue("PRM000001").notice = listOf("New plans are out", "Read More", stub.url + "/water_purifier_faq")
        dashboard()
        notice("New plans are out")
    }

    @Test
    fun eachAlertKindShowsItsCardAndOpensRecharge() {
        val p = stub.purifiers.getValue("PRM000001")
        // The changes add up, because each stays in place for the next case. The validity drops
        // from 20 to 3 days left and then by 5 more, to 2 days overdue. Consumption goes to 280,
        // then 300, of the 300 litres.
        val cases = listOf(
            Triple({ p.consumed = 280 }, "Your plan litres are about to expire", "20 Days left"),
            Triple({ p.validUpto = p.validUpto.minusDays(17) }, "Your plan validity is about to expire", "3 Days left"),
            Triple({ p.consumed = 300 }, "Your plan litres have expired", "3 Days left"),
            Triple({ p.validUpto = p.validUpto.minusDays(5) }, "Your AquaNova validity has expired", "2 days overdue"))
        for ((change, alert, days) in cases) {
            change()
            val screen = dashboard()
            until { screen.findViewById<View>(R.id.ll_alert).visibility == View.VISIBLE }
            assertEquals(alert, screen.text(R.id.tvAlert))
            assertEquals(days, screen.text(R.id.tvValidityDays))
            // Every alert kind opens the same recharge screen.
            assertEquals("brinovex.com.prime.screens.recharge.Recharge", screen.tap(R.id.rl_recharge)!!.component!!.className)
        }
        // After the last case 300 litres are consumed, so none are left.
        assertEquals("0 Litres left", dashboard().text(R.id.tvLitresLeft))
    }

    @Test
    fun anUnhealthyPurifierOffersABookedService() {
        stub.purifiers.getValue("PRM000001").healthOk = false
        val screen = dashboard()
        until { screen.text(R.id.tvAlertDetails) == "Uh-uh, not okay" }
        // The dashboard stores the purifier's health in the session, which the account menu reads.
        assertEquals(false, session.isHealthOk())
        assertTrue(screen.tap(R.id.rl_book_service)!!.component!!.className.endsWith("BookServiceActivity"))
    }

    @Test
    fun anUninstalledPurifierAsksForANewOne() {
        // With no owner, the purifier counts as uninstalled.
        stub.purifiers.getValue("PRM000001").owner = null
        // Launched directly, not through dashboard(), which would wait for the plan card and
        // report.
        val screen = Robolectric.buildActivity(DashBoardActivity::class.java).setup().get()
        // Waits for any dialog with a read_text view, the notice dialog layout.
        until { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.read_text) != null }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("This purifier is uninstalled. Please scan and update your new purifier to do recharges and sync.",
            dialog.findViewById<TextView>(R.id.read_text).text.toString())
        dialog.findViewById<View>(R.id.btn_read_more).performClick()
        assertTrue(shadowOf(screen).nextStartedActivity.component!!.className.endsWith("DeviceLIstActivity"))
    }

    @Test
    fun anUnlimitedWifiPurifierIsConnectedAndRefreshes() {
        // Relinks the session to PRM000006, replacing the purifier set in @Before.
        linked("PRM000006")
        val p = stub.purifiers.getValue("PRM000006")
        val before = p.lastSync
        val screen = dashboard()
        assertEquals("Unlimited Litres", screen.text(R.id.tvLitresLeft))
        assertEquals("Purifier connected", screen.text(R.id.tvPurifierStatus))
        screen.tap(R.id.iv_refresh_data)
        // A refresh on a connected purifier changes the stub's lastSync.
        until { p.lastSync != before }
        p.online = false
        screen.tap(R.id.iv_refresh_data)
        // Once the stub reports the purifier offline, a refresh only shows a toast.
        until { ShadowToast.getTextOfLatestToast() == "Purifier not connected" }
        assertEquals("Purifier not connected", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun connectNowOpensTheScreenForTheLastNetwork() {
        linked("PRM000002")
        val p = stub.purifiers.getValue("PRM000002")
        p.online = false
        var screen = dashboard()
        assertEquals("Purifier not connected to the internet", screen.text(R.id.tvPurifierStatus))
        // The dashboard stores the payment gateway reported for this purifier.
        assertEquals("EASEBUZZ", session.paymentGateway)
        var next: Intent? = screen.tap(R.id.btn_connect_now)
        // The tap may start the screen later, so the activity's queue is polled until an Intent
        // appears.
        until { next = next ?: shadowOf(screen).nextStartedActivity; next != null }
        assertTrue(next!!.component!!.className.endsWith("WifiLastNetworkConnectivityActivity"))
        // With no last network known, connect now opens the general connectivity screen instead,
        // marked as coming from home.
        p.lastNetwork = null
        screen = dashboard()
        next = screen.tap(R.id.btn_connect_now)
        until { next = next ?: shadowOf(screen).nextStartedActivity; next != null }
        assertTrue(next!!.component!!.className.endsWith("NavigationForConnectivityActivity"))
        assertEquals("home", next!!.getStringExtra("from"))
    }

    @Test
    fun theShareTextsCarryTheReportLinkAndTheSavings() {
        val screen = dashboard()
        val report = screen.tap(R.id.rl_share)!!
        // The report is shared directly to WhatsApp by its package name.
        assertEquals("com.whatsapp", report.`package`)
        // The link carries the installation id, the URL-encoded owner name, the customer id and
        // the referral code.
        assertTrue(report.getStringExtra(Intent.EXTRA_TEXT)!!.contains("water-report?installid=5001&name=Asha%20Rao&custid=1&referral_code=${customer.referralCode}&"))
        val savings = screen.tap(R.id.btn_share_savings)!!
        assertTrue(savings.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("Hey! I've saved Rs.120* "))
    }

    @Test
    fun eachNavigationTapOpensItsScreen() {
        val screen = dashboard()
        assertTrue(screen.tap(R.id.rl_plan_details)!!.component!!.className.endsWith("MyPlanDetailsActivity"))
        val details = screen.tap(R.id.rl_rightArrow)!!
        assertTrue(details.component!!.className.endsWith("PurifierDetailsActivity"))
        assertEquals("Asha Rao", details.getStringExtra("owner"))
        assertTrue(screen.tap(R.id.rl_WaterReportDetails)!!.component!!.className.endsWith("WaterTestReportActivity"))
        assertEquals("https://www.example.com/refer", screen.tap(R.id.btn_refer_earn)!!.dataString)
        assertEquals("home", screen.tap(R.id.btn_sync_now)!!.getStringExtra("source"))
        // The two info icons open bottom sheets, not screens, so their Intents are not read.
        screen.tap(R.id.iv_info)
        screen.tap(R.id.iv_ble_info)
        val row = screen.findViewById<RecyclerView>(R.id.rv_report).getChildAt(0)
        row.findViewById<View>(R.id.iv_details).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The three bottom sheets must be present in the order they were opened; other fragments
        // are filtered out.
        val shown = (screen as FragmentActivity).supportFragmentManager.fragments.map { it.javaClass.simpleName }
        assertEquals(listOf("WifiInfoBottomSheetFragment", "BLEInfoBottomSheetFragment", "WaterReportDetailsBottomSheetFragment"),
            shown.filter { it.endsWith("BottomSheetFragment") })
    }

    @Test
    fun theBottomNavigationOpensEachTabButNotTheCurrentOne() {
        val screen = dashboard()
        // Each tab other than home opens its own screen.
        val tabs = mapOf(R.id.action_settings to "AccountActivity", R.id.action_recharge to "Recharge",
            R.id.action_support to "SupportActivity", R.id.action_offers to "ReferAFriendActivity")
        for ((tab, target) in tabs) {
            assertTrue(screen.tap(tab)!!.component!!.className.endsWith(".$target"))
        }
        // Home is the current tab, so its tap starts nothing.
        screen.tap(R.id.action_home)
        assertEquals(null, shadowOf(screen).nextStartedActivity)
    }
}
