/*
 * Tests the plan details screen for the default linked customer's purifier PRM000001 as the stub
 * reports it. plan() builds the screen and waits for the litres text, which shows the stub answer
 * has arrived. One test checks validity, litres and the last recharge, then the share and recharge
 * buttons. The other changes the stub to an unlimited, overdue plan and checks the labels, then
 * reverts the stub and checks that refreshing shows the limited litres again.
 */
package brinovex.com.prime.screens.plandetails

import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.time.format.DateTimeFormatter
import java.util.Locale

import brinovex.com.prime.R
import brinovex.com.prime.screens.LinkedCustomer

/** My plan details, opened from the dashboard's plan card (no extras). */
@RunWith(RobolectricTestRunner::class)
class PlanDetailsJobsTest : LinkedCustomer() {
    private fun plan(): MyPlanDetailsActivity {
        val screen = Robolectric.buildActivity(MyPlanDetailsActivity::class.java).setup().get()
        // An empty litres field means the details have not arrived yet.
        until { screen.text(R.id.tvLitresLeft).isNotEmpty() }
        return screen
    }

    @Test
    fun thePlanValidityLitresAndLastRechargeAreShown() {
        val p = stub.purifiers.getValue("PRM000001")
        val screen = plan()
        assertEquals("Basic", screen.text(R.id.tvMyPlan))
        // The end date is expected in an English day, short month, four-digit year format.
        assertEquals("valid till " + p.validUpto.format(DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH)),
            screen.text(R.id.tvMyPlanEndDate))
        // 20 of the plan's 30 days and 180 of its 300 litres are left.
        assertEquals("20 Days left", screen.text(R.id.tvValidityDays))
        assertEquals("out of 30 days", screen.text(R.id.tvValidityOfDays))
        assertEquals("180 Litres left", screen.text(R.id.tvLitresLeft))
        assertEquals("out of 300 litres", screen.text(R.id.tvTotalLitres))
        // Opens the last recharge details before their date and quantity are read.
        screen.tap(R.id.last_recharge_details)
        assertEquals("Last recharged on : " + p.rechargedOn.format(DateTimeFormatter.ofPattern("dd - MMM - yyyy", Locale.getDefault())),
            screen.text(R.id.last_recharge_date))
        assertEquals("300 litres and 30 days were added in the last recharge", screen.text(R.id.last_recharge_quantity))
        // tap returns the intent the click started; sharing carries its message in EXTRA_TEXT.
        assertTrue(screen.tap(R.id.btn_share_savings)!!.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("Hey! I've saved Rs.120* "))
        assertTrue(screen.tap(R.id.btn_recharge_now)!!.component!!.className.endsWith(".Recharge"))
    }

    @Test
    fun anUnlimitedOrOverduePlanAndRefresh() {
        val p = stub.purifiers.getValue("PRM000001")
        p.unlimited = true
        // Moving the end date 23 days earlier turns the 20 days left into 20 - 23 = -3, shown as 3
        // days overdue.
        p.validUpto = p.validUpto.minusDays(23)
        val screen = plan()
        assertEquals("Unlimited Litres", screen.text(R.id.tvLitresLeft))
        assertEquals("3 days overdue", screen.text(R.id.tvValidityDays))
        p.unlimited = false
        // Refreshing fetches the details again, now with a limited plan.
        screen.tap(R.id.btn_refresh_data)
        until { screen.text(R.id.tvLitresLeft) != "Unlimited Litres" }
        assertEquals("180 Litres left", screen.text(R.id.tvLitresLeft))
    }
}
