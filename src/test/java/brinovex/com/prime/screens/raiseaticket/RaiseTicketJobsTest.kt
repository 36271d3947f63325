/*
 * Robolectric tests for raising a support ticket: the category list in RaiseTicketActivity and the
 * "Purifier Not Working" self-check in RaiseTicketSubItemActivity. The self-check runs sync,
 * validity and balance checks against the stub. It then shows either a check panel or a failure
 * alert. From there the user's answers decide whether a ticket stays Open or is closed as
 * Resolved, and each test reads the outcome back from stub.tickets.
 */
package brinovex.com.prime.screens.raiseaticket

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.ExpandableListView
import android.widget.Spinner
import android.widget.TextView
import java.time.Duration
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

import brinovex.com.prime.R
import brinovex.com.prime.screens.LinkedCustomer
import stub.backend.Command

/** Raise a ticket, from the support hub: the categories, and the "not working" self-check. */
@RunWith(RobolectricTestRunner::class)
class RaiseTicketJobsTest : LinkedCustomer() {
    @Test
    fun eachCategoryAndIssueOpensItsScreenWithItsIssue() {
        val screen = Robolectric.buildActivity(RaiseTicketActivity::class.java).setup().get()
        val list = screen.findViewById<ExpandableListView>(R.id.rv_issues)
        // Clicks a flat position of the expandable list, idles the looper and returns the next
        // started intent, or null if the click started nothing.
        fun tapRow(flat: Int): Intent? {
            list.performItemClick(View(screen), flat, 0)
            shadowOf(Looper.getMainLooper()).idle()
            return shadowOf(screen).nextStartedActivity
        }
        // Each entry pairs a flat list position with the screen class it should open and the
        // "issue" extra it should carry.
        for ((flat, screenAndIssue) in listOf(0 to ("RaiseTicketSubItemActivity" to "Purifier Not Working/No Water"),
                4 to ("ReportIssueActivity" to "Referrals"))) {
            val next = tapRow(flat)!!
            assertTrue(next.component!!.className.endsWith(screenAndIssue.first))
            assertEquals(screenAndIssue.second, next.getStringExtra("issue"))
        }
        // Flat position 3 is expected to start no activity.
        assertNull(tapRow(3))
        assertEquals("Uninstall my purifier", tapRow(5)!!.getStringExtra("issue"))
    }

    private fun notWorking() = Robolectric.buildActivity(RaiseTicketSubItemActivity::class.java,
        Intent().putExtra("issue", "Purifier Not Working/No Water")).setup().get()

    /**
     * The check panel becomes visible only after all automatic checks pass; ticking the checkbox
     * confirms the power cycle step.
     */
    private fun RaiseTicketSubItemActivity.passChecks() {
        until { findViewById<View>(R.id.layout_check_purifier).visibility == View.VISIBLE }
        findViewById<CheckBox>(R.id.checkbox).performClick()
    }

    @Test
    fun stillNotWorkingRaisesATicketWithTheChosenOption() {
        val screen = notWorking()
        screen.passChecks()
        screen.tap(R.id.tv_no)
        screen.tap(R.id.tv_recheck_no)
        screen.tap(R.id.btn_raise_ticket)
        // Raising before an option is picked in the spinner is refused with this toast, and no
        // ticket is made.
        assertEquals("Please select any option to proceed", ShadowToast.getTextOfLatestToast())
        screen.findViewById<Spinner>(R.id.spinner_issues).setSelection(3)
        // Idling one second lets the spinner's selection callback and any delayed work run before
        // the second raise.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        screen.tap(R.id.btn_raise_ticket)
        // Waits for the confirmation dialog; a ticket must exist by then, so stub.tickets.single()
        // holds.
        val done = dialogWith(R.id.tv_cancel)
        val ticket = stub.tickets.single()
        assertEquals("Sync Issue", ticket.issueType)
        // The comments record each check and answer as key=value pairs inside braces, after the
        // chosen option text.
        assertTrue(ticket.comments, ticket.comments.startsWith("Unable to switch on the purifier,{Checking if the device synced " +
            "after the recharge=Pass, Checking validity=pass, Checking balance=Pass, Purifier Turn Off/On=Pass, " +
            "Is your device working now?=No, Recheck your device working now?=No}"))
        assertEquals("Ticket #${ticket.id} raised", done.findViewById<TextView>(R.id.dialog_title).text.toString())
        done.findViewById<View>(R.id.tv_cancel).performClick()
        // Cancel on the confirmation dialog is expected to start the ticket tracker and finish
        // this screen.
        assertTrue(shadowOf(screen).nextStartedActivity.component!!.className.endsWith("TrackMyTicketsActivity"))
        assertTrue(screen.isFinishing)
    }

    @Test
    fun workingAgainClosesTheCaseAsResolved() {
        val screen = notWorking()
        screen.passChecks()
        // Answering yes shows a thanks dialog; its button finishes the screen and leaves the
        // ticket Resolved.
        screen.tap(R.id.tv_yes)
        val thanks = ShadowDialog.getLatestDialog()
        thanks.findViewById<View>(R.id.btn_read_more).performClick()
        until { screen.isFinishing }
        assertEquals("Resolved", stub.tickets.single().status)
    }

    @Test
    fun aFailedCheckStopsAtItsAlert() {
        // Pending commands: not synced since the recharge; "Already tried" raises the ticket.
        stub.commands += Command("PRM000001", 1, "SET_LIMIT:500")
        var screen = notWorking()
        // With a pending command the sync check fails first, so the alert appears without the
        // check panel.
        var alert = dialogWith(R.id.tv_cancel)
        assertTrue(alert.findViewById<TextView>(R.id.dialog_title).text.contains("synced your purifier"))
        alert.findViewById<View>(R.id.tv_cancel).performClick()
        // The follow-up dialog is dismissed after its button text is read, and its views stay
        // readable after dismiss.
        assertEquals("Call Later", dialogWith(R.id.tv_cancel).apply { dismiss() }.findViewById<TextView>(R.id.tv_cancel).text.toString())
        assertTrue(stub.tickets.single().comments.startsWith("[Tried that already]{Checking if the device synced after the recharge=Failed}"))
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.iv_ble_wifi_error).visibility)
        // An expired plan, then no litres left: each closes as resolved with Okay.
        stub.commands.clear()
        val p = stub.purifiers.getValue("PRM000001")
        // Each pair is a setup step and the text its alert should contain: validity that ended
        // three days ago, then validity nine days ahead but consumed equal to consumable, so no
        // litres are left.
        for ((fail, text) in listOf({ p.validUpto = LocalDate.now().minusDays(3) } to "'days' left",
                { p.validUpto = LocalDate.now().plusDays(9); p.consumed = p.consumable } to "liters balance is 0")) {
            fail()
            screen = notWorking()
            alert = dialogWith(R.id.tv_cancel)
            assertTrue(alert.findViewById<TextView>(R.id.dialog_title).text.contains(text))
            alert.findViewById<View>(R.id.tv_confirm).performClick()
            until { screen.isFinishing }
        }
        // The statuses follow the order the tickets were made: the failed sync stays Open, and the
        // two later alerts close as Resolved.
        assertEquals(listOf("Open", "Resolved", "Resolved"), stub.tickets.map { it.status })
    }
}
