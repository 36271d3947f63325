/*
 * Opens TrackMyTicketsActivity with Robolectric for the LinkedCustomer purifier, and checks the
 * ticket list, the FragmentFilter sheet and the extras a row's click puts on the next screen, plus
 * the presenter's failure path. Tickets are put into stub.tickets before launch, and only those
 * for PRM000001 must appear, higher id first. Applying the filter must issue a new request whose
 * query the test finds in stub.log. The list is then laid out by hand so that a row exists as a
 * child to click.
 */
package brinovex.com.prime.screens.trackmytickets

import android.os.Looper
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import java.io.IOException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

import brinovex.com.prime.R
import brinovex.com.prime.customviews.MultiStateView
import brinovex.com.prime.network.ApiRequestTypes
import brinovex.com.prime.screens.LinkedCustomer
import stub.backend.Ticket

/** Track my tickets, from the support hub: the purifier's tickets, the filter sheet, a row's details. */
@RunWith(RobolectricTestRunner::class)
class TrackTicketsJobsTest : LinkedCustomer() {
    @Test
    fun thePurifiersTicketsFilteredByStatusAndOpened() {
        stub.tickets += Ticket(1001, "PRM000001", "Water leakage", "", null, null)
        stub.tickets += Ticket(1002, "PRM000001", "Payment issue", "", null, null).apply { status = "Resolved" }
        // A ticket for another purifier, which must not appear in the list.
        stub.tickets += Ticket(1003, "PRM000002", "Low water flow", "", null, null)
        val screen = Robolectric.buildActivity(TrackMyTicketsActivity::class.java).setup().get()
        val list = screen.rows(R.id.rv_my_issues)
        assertEquals(listOf("1002", "1001"), (0 until list.childCount).map {
            list.getChildAt(it).findViewById<TextView>(R.id.tv_ticket_id).text.toString() })

        screen.tap(R.id.tv_filter)
        val sheet = screen.supportFragmentManager.fragments.filterIsInstance<FragmentFilter>().single().requireView()
        sheet.findViewById<RadioButton>(R.id.rb_resolved).performClick()
        sheet.findViewById<RadioButton>(R.id.rb_3_months).performClick()
        sheet.findViewById<View>(R.id.btn_apply).performClick()
        until { list.adapter!!.itemCount == 1 }
        assertEquals("Last 3 months", screen.text(R.id.tv_filter_text))
        // The Resolved status with the three-month choice must appear in the request as
        // choice=Resolved&days=90.
        assertTrue(stub.log.any { "choice=Resolved&days=90&year=" in it })

        // A measure and layout at 1080 by 1920 attach the filtered adapter's rows as children.
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        list.getChildAt(0).findViewById<View>(R.id.rl_ticket).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val next = shadowOf(screen).nextStartedActivity
        // Every extra is read as a string, show_add_note included.
        assertEquals(listOf("1002", "Payment issue", "false"),
            listOf(next.getStringExtra("ticket_id"), next.getStringExtra("issue_type"), next.getStringExtra("show_add_note")))
    }

    @Test
    fun aFailureWithoutAMessageShowsTheErrorState() {
        val screen = Robolectric.buildActivity(TrackMyTicketsActivity::class.java).setup().get()
        // Called directly with a null message and a bare IOException; the error state must show
        // even with no text to display.
        TrackMyTicketsPresenter(screen).onResponseFailure<Any>(null, IOException(), ApiRequestTypes.TRACK_MY_TICKETS)
        assertEquals(MultiStateView.VIEW_STATE_ERROR, screen.findViewById<MultiStateView>(R.id.ticket_multistateview).viewState)
    }
}
