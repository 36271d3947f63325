package brinovex.com.prime.screens.bookservice

import android.app.Dialog
import android.os.Looper
import android.view.View
import android.widget.TextView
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
import brinovex.com.prime.screens.LinkedCustomer

/** Book a free general service, from the account menu or the dashboard. */
@RunWith(RobolectricTestRunner::class)
class BookServiceJobsTest : LinkedCustomer() {
    @Test
    fun aConfirmedSlotIsBookedAndTheDashboardFollows() {
        val screen = Robolectric.buildActivity(BookServiceActivity::class.java).setup().get()
        val day = screen.rows(R.id.rv_book_service).getChildAt(0).findViewById<RecyclerView>(R.id.rv_slots)
        day.getChildAt(1).findViewById<View>(R.id.rButton).performClick()
        val confirm = ShadowDialog.getLatestDialog()
        assertTrue(confirm.findViewById<TextView>(R.id.dialog_text).text.endsWith("  11AM - 01PM"))
        confirm.findViewById<View>(R.id.tv_confirm).performClick()
        var done: Dialog? = null
        until { done = ShadowDialog.getLatestDialog().takeIf { it.findViewById<View>(R.id.btn_ok) != null }; done != null }
        val ticket = stub.tickets.single()
        assertEquals(listOf("General Service", "11AM - 01PM"), listOf(ticket.issueType, ticket.visitSlot))
        assertEquals("Ticket #${ticket.id} raised for a visit on ${ticket.visitDate} 11AM - 01PM",
            done!!.findViewById<TextView>(R.id.text).text.toString())
        done!!.findViewById<View>(R.id.btn_ok).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(shadowOf(screen).nextStartedActivity.component!!.className.endsWith("DashBoardActivity"))
        assertTrue(screen.isFinishing)
    }
}
