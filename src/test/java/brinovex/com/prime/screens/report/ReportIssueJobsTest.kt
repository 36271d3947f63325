/*
 * Robolectric tests for the report-an-issue form, opened with an "issue" extra. The extra decides
 * the fields the form shows: a visit slot list, the relocation choices, or the plan list.
 * pickSlot() picks the first time of the first day, and submit() taps Submit and waits for the
 * dialog holding a given view. Each flow's checks come in a fixed order, so every test submits,
 * reads the toast, fills the next field and submits again, then reads the ticket or plan back from
 * the stub.
 */
package brinovex.com.prime.screens.report

import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.time.Duration
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

import brinovex.com.prime.R
import brinovex.com.prime.customviews.MultiStateView
import brinovex.com.prime.screens.LinkedCustomer
import stub.backend.Command

/** The report-an-issue form, opened from a raise-a-ticket category with its issue. */
@RunWith(RobolectricTestRunner::class)
class ReportIssueJobsTest : LinkedCustomer() {
    private fun form(issue: String) =
        Robolectric.buildActivity(ReportIssueActivity::class.java, Intent().putExtra("issue", issue)).setup().get()

    /**
     * Advances the main looper by half a second, which lets delayed work posted by a spinner
     * selection run.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

    /** Taps the first time of the first date in the slot list. */
    private fun ReportIssueActivity.pickSlot() {
        // The slot list holds one row per date, each with its own list of times, so the first time
        // is two levels down.
        val day = rows(R.id.rv_slots).getChildAt(0).findViewById<RecyclerView>(R.id.rv_book_slot_timings)
        day.getChildAt(0).findViewById<View>(R.id.tv_timngs).performClick()
    }

    /** Submits and waits for the dialog that holds the given view. */
    private fun ReportIssueActivity.submit(holding: Int): Dialog {
        // tap() alone does not wait; dialogWith waits for the dialog that holds the given view.
        tap(R.id.btn_submit)
        return dialogWith(holding)
    }

    private fun toast() = ShadowToast.getTextOfLatestToast()

    @Test
    fun aPurifierIssueBooksAVisitAndASecondOneShowsTheOpenTicket() {
        val screen = form("Water leakage")
        screen.rows(R.id.rv_slots)
        screen.tap(R.id.btn_submit)
        // Submitting without a slot is refused first, before the comment is filled in.
        assertEquals("Please select a slot", toast())
        screen.findViewById<EditText>(R.id.et_comments).setText("Drips under the tank")
        screen.pickSlot()
        val done = screen.submit(R.id.btn_ok)
        val ticket = stub.tickets.single()
        // The ticket stores the issue, the comment and the slot label of the first time, 09AM -
        // 11AM.
        assertEquals(listOf("Water leakage", "Drips under the tank", "09AM - 11AM"), listOf(ticket.issueType, ticket.comments, ticket.visitSlot))
        assertEquals("Ticket #${ticket.id} raised for a visit on ${ticket.visitDate} 09AM - 11AM",
            done.findViewById<TextView>(R.id.text).text.toString())
        done.findViewById<View>(R.id.btn_ok).performClick()
        assertTrue(shadowOf(screen).nextStartedActivity.component!!.className.endsWith("TrackMyTicketsActivity"))

        val again = form("Water leakage")
        again.pickSlot()
        // A second request for the same issue makes no new ticket; the dialog names the open one,
        // and Okay passes its id as "ticket_id".
        val open = again.submit(R.id.btn_okay)
        assertEquals("Ticket #${ticket.id} for Water leakage is already open", open.findViewById<TextView>(R.id.message).text.toString())
        open.findViewById<View>(R.id.btn_okay).performClick()
        assertEquals("${ticket.id}", shadowOf(again).nextStartedActivity.getStringExtra("ticket_id"))
        assertEquals(1, stub.tickets.size)
    }

    @Test
    fun aRelocationToAnotherCityAsksForEachChoice() {
        val screen = form("Relocate my purifier")
        screen.tap(R.id.btn_submit)
        assertEquals("Please tell us where you are moving", toast())
        // Position 2 of the relocation choice means another city, which loads the city and
        // delivery slot spinners.
        screen.findViewById<Spinner>(R.id.spinner_confirm_relocation).setSelection(2)
        idle()
        val city = screen.findViewById<Spinner>(R.id.spinner_city)
        val delivery = screen.findViewById<Spinner>(R.id.spinner_delivery_slot)
        // The delivery spinner needs more than one entry because position 1 is picked later.
        until { (city.adapter?.count ?: 0) > 0 && (delivery.adapter?.count ?: 0) > 1 }
        screen.tap(R.id.btn_submit)
        assertEquals("Please enter the PIN code and choose what we should do", toast())
        // A PIN code the scheduler refuses leaves the form usable.
        screen.findViewById<EditText>(R.id.et_zip).setText("56000A")
        until { toast() == "400" }
        assertEquals(MultiStateView.VIEW_STATE_CONTENT, screen.findViewById<MultiStateView>(R.id.multistateview).viewState)
        // A valid PIN shows the relocation type choice; its position 1 is "Uninstall and reinstall
        // at the new address".
        screen.findViewById<EditText>(R.id.et_zip).setText("560001")
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.ll_relocation_type).visibility)
        screen.findViewById<Spinner>(R.id.spinner_relocation_type).setSelection(1)
        screen.tap(R.id.btn_submit)
        assertEquals("Please enter the new address", toast())
        screen.findViewById<EditText>(R.id.et_address).setText("12 Lake Road")
        screen.tap(R.id.btn_submit)
        assertEquals("Please choose the city and a delivery slot", toast())
        city.setSelection(1)
        delivery.setSelection(1)
        screen.pickSlot()
        screen.submit(R.id.btn_ok)
        val ticket = stub.tickets.single()
        // The comments join the choices with " | ": the move with its delivery slot, the type, the
        // PIN, the address, then the city.
        assertEquals("To another city, delivery slot: ${delivery.selectedItem} | Uninstall and reinstall at the new address | " +
            "560001 | 12 Lake Road | Chennai", ticket.comments)
        assertEquals("09AM - 11AM", ticket.visitSlot)
    }

    @Test
    fun aPlanUpgradeAfterTheSyncAndValidityChecks() {
        val screen = form("Upgrade my plan")
        val plans = screen.findViewById<ListView>(R.id.lv_plans)
        until { plans.adapter != null }
        // Three plans are listed; position 2, the third, is Large family, and the stub then stores
        // plan 3.
        assertEquals(3, plans.adapter.count)
        screen.tap(R.id.btn_submit)
        assertEquals("Please select a plan", toast())
        plans.performItemClick(plans.adapter.getView(2, null, plans), 2, 2)
        val done = screen.submit(R.id.btn_ok)
        assertEquals("Plan changed to Large family", done.findViewById<TextView>(R.id.text).text.toString())
        assertEquals(3, stub.purifiers.getValue("PRM000001").plan)
    }

    @Test
    fun aPlanChangeStopsAtAFailedCheckOrARefusal() {
        val p = stub.purifiers.getValue("PRM000001")
        // A pending command stops the plan change at the sync check: the title counts the waiting
        // updates and Submit is hidden.
        stub.commands += Command(p.id, 1, "SET_LIMIT:500")
        var screen = form("Upgrade my plan")
        until { screen.text(R.id.tv_plans_title) == "1 update(s) waiting for a sync" }
        assertEquals(View.GONE, screen.findViewById<View>(R.id.btn_submit).visibility)
        stub.commands.clear()
        // Validity that ended yesterday shows the expiry date as the title instead of the plan
        // list.
        p.validUpto = LocalDate.now().minusDays(1)
        screen = form("Downgrade my plan")
        until { screen.text(R.id.tv_plans_title) == "Plan expired on ${p.validUpto}" }
        p.validUpto = LocalDate.now().plusDays(20)
        screen = form("Downgrade my plan")
        val plans = screen.findViewById<ListView>(R.id.lv_plans)
        until { plans.adapter != null }
        // A downgrade to Family is refused against the current Basic plan, so the stub plan stays
        // 1.
        plans.performItemClick(plans.adapter.getView(1, null, plans), 1, 1)
        screen.tap(R.id.btn_submit)
        until { toast() == "Family is not below Basic" }
        assertEquals(1, p.plan)
    }
}
