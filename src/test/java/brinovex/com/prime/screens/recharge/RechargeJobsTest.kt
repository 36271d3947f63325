/*
 * Robolectric tests for the Recharge screen's plan tabs, loaded from the stub for the purifier set
 * in the session. signIn adds the customer, links PRM000001 and turns the recharge page on. tabs()
 * waits for the pager adapter and reads the tab titles, mandatoryRows() lays out the first page's
 * list so its rows bind, and rebound() swaps in changed plans and lays the list out again, so
 * recycled rows must reset views an earlier plan had changed. Later tests change the stub or the
 * session before opening the screen to reach the expired, uninstalled and page-off paths.
 */
package brinovex.com.prime.screens.recharge

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.LocalDate

import brinovex.com.prime.R
import brinovex.com.prime.models.RechargeDetailsDescRes.Body.Mandatoryrecharge
import brinovex.com.prime.models.RechargeDetailsDescRes.Body.Topuprecharge
import brinovex.com.prime.screens.SessionManager
import brinovex.com.prime.screens.StubbedApp
import brinovex.com.prime.screens.base.adapter.BaseRecAdapter
import brinovex.com.prime.screens.devicelist.DeviceLIstActivity
import brinovex.com.prime.screens.payment.PrimePayment
import brinovex.com.prime.screens.recharge.fragments.TopUpFragment
import stub.backend.Customer

/** Recharge plans from the bottom navigation: mandatory and top-up tabs from the stub, for the session's purifier. */
@RunWith(RobolectricTestRunner::class)
class RechargeJobsTest : StubbedApp() {
    /**
     * Kept as a field because the last test turns the recharge page off after the first open.
     */
    private lateinit var session: SessionManager
    private val customer = Customer(1, "9876543210", "Asha Rao", "asha@mail.example").apply { flag = "HOME" }

    @Before
    fun signIn() {
        stub.customers += customer
        stub.purifiers.getValue("PRM000001").owner = customer.userId
        session = SessionManager(RuntimeEnvironment.getApplication()).apply {
            createLoginSession(customer.userId, customer.id, customer.email, customer.phone)
            setMachineID("PRM000001")
            setShowRechargePage(true)
        }
    }

    private fun open(): Recharge = Robolectric.buildActivity(Recharge::class.java).setup().get()

    private fun Recharge.tabs(): List<String> {
        // The pager adapter is set only after the plans arrive, so tab titles are read only once
        // it is not null.
        idleUntil { findViewById<ViewPager>(R.id.viewpager).adapter != null }
        val tabs = findViewById<TabLayout>(R.id.tabs)
        return (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() }
    }

    /** The list, laid out tall enough to bind every row. */
    private fun RecyclerView.laidOut(): RecyclerView {
        // EXACTLY specs force a 1080 by 4000 pixel size whatever the layout asks for, so the list
        // has room to bind all four plan rows as children.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 4000)
        return this
    }

    /** The rows of the plan list on the pager's first (mandatory) page. */
    private fun Recharge.mandatoryRows(): RecyclerView =
        findViewById<ViewPager>(R.id.viewpager).getChildAt(0).findViewById<RecyclerView>(R.id.rv_recharge).laidOut()

    /** Binds each mandatory row anew, recycled, to its plan as change makes it; the rows. */
    private fun Recharge.rebound(change: (Mandatoryrecharge) -> Mandatoryrecharge): List<View> {
        val adapter = mandatoryRows().adapter as BaseRecAdapter
        // Every list item is cast to Mandatoryrecharge, so this helper fits only the mandatory
        // tab's adapter.
        adapter.addList(adapter.list!!.map { change(it as Mandatoryrecharge) })
        // The second mandatoryRows() call runs the layout that binds the changed plans into the
        // existing row views.
        val rows = mandatoryRows()
        return (0 until rows.childCount).map { rows.getChildAt(it) }
    }

    @Test
    fun aMandatoryPlanFromTheStubOpensPaymentWithItsExtras() {
        val screen = open()
        // The first tab is titled after the first mandatory plan, "Monthly 300" here.
        assertEquals(listOf("Monthly 300", "Top-up"), screen.tabs())
        val rows = screen.mandatoryRows()
        assertEquals(4, rows.adapter!!.itemCount)
        val first = rows.getChildAt(0)
        // Clicking the card expands the row, and Recharge Now inside it then opens payment.
        first.findViewById<View>(R.id.cardview).performClick()
        first.findViewById<View>(R.id.btn_recharge_now).performClick()
        val next = shadowOf(screen).nextStartedActivity
        assertEquals(PrimePayment::class.java.name, next.component!!.className)
        // The extras are matched by position: price 399 for topup, id R30, the session's machine
        // id, source Recharge, 30 days, 300 litres and the plan name.
        assertEquals(listOf("399", "R30", "PRM000001", "Recharge", "30", "300", "Monthly 300"),
            listOf("topup", "rechargeid", "deviceCode", "source", "validity", "litres", "planName").map { next.getStringExtra(it) })
    }

    @Test
    fun aRecycledPlanRowStartsCollapsed() {
        val screen = open().apply { tabs() }
        // The first row is expanded, so a rebound row that keeps its child card visible would fail
        // the check.
        screen.mandatoryRows().getChildAt(0).findViewById<View>(R.id.cardview).performClick()
        assertEquals(List(4) { View.GONE }, screen.rebound { it }.map { it.findViewById<View>(R.id.child_cardView).visibility })
    }

    @Test
    fun aRecycledPlanRowWithoutDiscountHidesTheSavings() {
        // A discount of 0 must hide the effective price on every row, even where a view showed it
        // before.
        val rows = open().apply { tabs() }.rebound { it.copy(discount = 0) }
        assertEquals(List(4) { View.GONE }, rows.map { it.findViewById<View>(R.id.tv_effective_price).visibility })
    }

    @Test
    fun aRecycledPlanRowWithoutBenefitsHidesTheEarlierOnes() {
        val screen = open().apply { tabs() }
        // The first row is expanded before rebinding so its benefits view was shown; after
        // rebinding, every row is expanded again and the benefits must stay hidden.
        screen.mandatoryRows().getChildAt(0).findViewById<View>(R.id.cardview).performClick()
        val rows = screen.rebound { it.copy(additionalDescription = null) }
        rows.forEach { it.findViewById<View>(R.id.cardview).performClick() }
        assertEquals(List(4) { View.GONE }, rows.map { it.findViewById<View>(R.id.tv_additional_benefits).visibility })
    }

    @Test
    fun aRecycledTopUpRowWithoutBenefitsHidesTheEarlierOnes() {
        val topUp = open().apply { tabs() }.supportFragmentManager.fragments.filterIsInstance<TopUpFragment>().single()
        val list = topUp.requireView().findViewById<RecyclerView>(R.id.rv_recharge)
        val plan = Topuprecharge("T50", "Top-up 50", 59, 50, 0, arrayListOf("Adds 50 litres"))
        // Binds one row with benefits, then the same row view with a copy that has none: the
        // expected result is VISIBLE, then GONE.
        val benefits = listOf(plan, plan.copy(additionalDescription = null)).map {
            topUp.adapterRecharge.addList(listOf(it))
            list.laidOut().getChildAt(0).findViewById<View>(R.id.cardview).performClick()
            list.getChildAt(0).findViewById<View>(R.id.tv_additional_benefits).visibility
        }
        assertEquals(listOf(View.VISIBLE, View.GONE), benefits)
    }

    @Test
    fun plansShorterThanTheDaysSinceValidityAreDroppedAndTopUpsBlocked() {
        // Validity ended 40 days ago, so plans shorter than 40 days drop out: Monthly goes,
        // Quarterly 900 leads, and two of the four plans remain.
        stub.purifiers.getValue("PRM000001").validUpto = LocalDate.now().minusDays(40)
        val screen = open()
        assertEquals("Quarterly 900", screen.tabs()[0])
        assertEquals(2, screen.mandatoryRows().adapter!!.itemCount)
        // With no validity left, opening the Top-up tab shows this blocking dialog instead.
        screen.findViewById<TabLayout>(R.id.tabs).getTabAt(1)!!.view.performClick()
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Uh-Oh :It seems you have 0 validity left in your account. Please do monthly recharge",
            dialog.findViewById<TextView>(R.id.read_text).text.toString())
    }

    @Test
    fun anUninstalledPurifierLeadsToTheDeviceListAndAnOffRechargePageShowsItsText() {
        // With no owner the purifier counts as uninstalled, and the dialog's button leads to the
        // device list.
        stub.purifiers.getValue("PRM000001").owner = null
        val screen = open()
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("This purifier is uninstalled. Please scan and update your new purifier to do recharges and sync.",
            dialog.findViewById<TextView>(R.id.read_text).text.toString())
        dialog.findViewById<View>(R.id.btn_read_more).performClick()
        assertEquals(DeviceLIstActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)

        // Turning the page off in the session makes the next open show its text view instead.
        session.setShowRechargePage(false)
        val off = open()
        assertEquals(View.VISIBLE, off.findViewById<View>(R.id.tv_content).visibility)
        // Exactly one BLE details request is logged across both opens.
        assertEquals(1, stub.log.count { it.startsWith("POST /controller/getdetailsBLE.php") })
    }
}
