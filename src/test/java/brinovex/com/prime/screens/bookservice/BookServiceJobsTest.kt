/*
 * Tests booking a general service visit. A slot tap in BookServiceActivity opens a confirmation
 * dialog, and confirming sends the booking to the stub. On success, a done dialog names the new
 * ticket and its OK leads to the dashboard. When the slot is taken in the meantime, the screen
 * switches to its error state.
 */
package brinovex.com.prime.screens.bookservice

import android.os.Looper
import android.view.View
import android.widget.TextView
import java.time.DayOfWeek
import java.time.LocalDate
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

import brinovex.com.prime.R
import brinovex.com.prime.customviews.MultiStateView
import brinovex.com.prime.screens.LinkedCustomer
import stub.backend.Ticket

/** Book a free general service, from the account menu or the dashboard. */
@RunWith(RobolectricTestRunner::class)
class BookServiceJobsTest : LinkedCustomer() {
    @Test
    fun aConfirmedSlotIsBookedAndTheDashboardFollows() {
        val screen = Robolectric.buildActivity(BookServiceActivity::class.java).setup().get()
        // The first day's row holds its own RecyclerView of slots.
        val day = screen.rows(R.id.rv_book_service).getChildAt(0).findViewById<RecyclerView>(R.id.rv_slots)
        // The second slot of the first day is 11AM - 01PM.
        day.getChildAt(1).findViewById<View>(R.id.rButton).performClick()
        val confirm = ShadowDialog.getLatestDialog()
        // The slot follows two spaces at the end of the dialog text.
        assertTrue(confirm.findViewById<TextView>(R.id.dialog_text).text.endsWith("  11AM - 01PM"))
        confirm.findViewById<View>(R.id.tv_confirm).performClick()
        // dialogWith advances the clock a second per round, because the done dialog appears only
        // after a pause.
        val done = dialogWith(R.id.btn_ok)
        // single() also asserts that exactly one ticket was made.
        val ticket = stub.tickets.single()
        assertEquals(listOf("General Service", "11AM - 01PM"), listOf(ticket.issueType, ticket.visitSlot))
        assertEquals("Ticket #${ticket.id} raised for a visit on ${ticket.visitDate} 11AM - 01PM",
            done.findViewById<TextView>(R.id.text).text.toString())
        done.findViewById<View>(R.id.btn_ok).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(shadowOf(screen).nextStartedActivity.component!!.className.endsWith("DashBoardActivity"))
        assertTrue(screen.isFinishing)
    }

    @Test
    fun aSlotTakenMeanwhileShowsTheRefusal() {
        val screen = Robolectric.buildActivity(BookServiceActivity::class.java).setup().get()
        val day = screen.rows(R.id.rv_book_service).getChildAt(0).findViewById<RecyclerView>(R.id.rv_slots)
        day.getChildAt(0).findViewById<View>(R.id.rButton).performClick()
        // Another visit takes the slot before the confirmation reaches the scheduler.
        val day1 = generateSequence(LocalDate.now().plusDays(1)) { it.plusDays(1) }.first { it.dayOfWeek != DayOfWeek.SUNDAY }
        // Added straight into the stub after the slot is picked and before the confirm click.
        stub.tickets += Ticket(1001, "PRM000001", "Water leakage", "", day1.toString(), "09AM - 11AM")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirm).performClick()
        val state = screen.findViewById<MultiStateView>(R.id.multistateview)
        until { state.viewState == MultiStateView.VIEW_STATE_ERROR }
        // The refusal's status, 409, becomes the error text, and no second ticket is stored.
        assertEquals("409", screen.text(R.id.empty_textView))
        assertEquals(1, stub.tickets.size)
    }
}
