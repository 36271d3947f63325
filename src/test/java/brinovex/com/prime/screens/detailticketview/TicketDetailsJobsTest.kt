/*
 * Drives the ticket details screen under Robolectric against the stubbed backend, checking notes,
 * slot changes, calls, the happy code, push-opened pop-ups, feedback and links with no usable
 * ticket number. Each test first registers a ticket with `ticket`, so the screen finds it when
 * `details` launches with that ticket's extras. Dialog buttons are pressed through `Dialog.tap`,
 * which drains the main looper so toasts and dismissals are visible to the next assertion. Tests
 * then read the result in three places: the latest toast, the stub's log, and the fields of the
 * `Ticket` object itself.
 */
package brinovex.com.prime.screens.detailticketview

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.RatingBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

import brinovex.com.prime.R
import brinovex.com.prime.customviews.MultiStateView
import brinovex.com.prime.models.Question
import brinovex.com.prime.screens.detailticketview.adapter.QuestionsAdapter
import brinovex.com.prime.screens.LinkedCustomer
import stub.backend.Ticket

/** Ticket details, opened from the ticket list (or a push message) with the ticket's extras. */
@RunWith(RobolectricTestRunner::class)
class TicketDetailsJobsTest : LinkedCustomer() {
    /**
     * Next visit date in ISO form, one day ahead unless today is Saturday (day value 6), when it
     * jumps two days to Monday. As a result the date is never a Sunday.
     */
    private val tomorrow = LocalDate.now().plusDays(if (LocalDate.now().dayOfWeek.value == 6) 2 else 1).toString()

    /**
     * Builds ticket 1001 for purifier PRM000001 with a technician and adds it to the stub before
     * any screen opens. The returned object is the one the stub edits, so tests read notes, slots,
     * happy code and feedback straight off it.
     */
    private fun ticket(job: String, status: String = "Open") = Ticket(1001, "PRM000001", "Water leakage", "Drips", tomorrow, "09AM - 11AM").apply {
        jobStatus = job
        this.status = status
        technicianName = "Ravi Kumar"
        technicianPhone = "9123456780"
        stub.tickets += this
    }

    /**
     * Puts every one of the five push flags on the intent as the string "true" or "false". The
     * named ones are "true" and the rest "false". For example, `details("show_tds")` sends
     * show_tds=true and the other four as false.
     */
    private fun details(vararg flags: String): DetailTicketActivity {
        val intent = Intent().putExtra("ticket_id", "1001").putExtra("issue_type", "Water leakage")
        for (flag in listOf("show_add_note", "show_update_popup", "show_feedback", "show_tds", "call_technician")) {
            intent.putExtra(flag, (flag in flags).toString())
        }
        // `setup()` drives the activity through create, start and resume, then the timeline list
        // is fetched once through `rows` before the screen is handed back.
        return Robolectric.buildActivity(DetailTicketActivity::class.java, intent).setup().get().also { screen ->
            screen.rows(R.id.rv_time_line)
        }
    }

    /**
     * The looper is idled after the click so posted work such as a toast or a dismissal has run
     * before the caller asserts.
     */
    private fun Dialog.tap(id: Int) {
        findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Text of the most recently shown toast, so a check right after a tap sees the message that
     * tap produced.
     */
    private fun toast() = ShadowToast.getTextOfLatestToast()

    @Test
    fun anAssignedVisitTakesANoteARescheduleAndACall() {
        // An assigned job is the state in which the note, slot and call buttons are exercised
        // together.
        val t = ticket("Assigned")
        val screen = details()
        // The header joins the ticket id and the issue type with " -- ".
        assertEquals("1001 -- Water leakage", screen.text(R.id.tv_type_ticket))
        assertEquals("Ravi Kumar", screen.text(R.id.tv_tech_name))
        assertEquals(1, screen.rows(R.id.rv_time_line).adapter!!.itemCount)

        // An empty note is refused with a toast before any request is sent. A filled one ends up
        // as the ticket's newest event.
        screen.tap(R.id.btn_note)
        val note = dialogWith(R.id.et_add_note)
        note.tap(R.id.btn_add_note)
        assertEquals("Please add note to submit", toast())
        note.findViewById<EditText>(R.id.et_add_note).setText("Please call before coming")
        note.tap(R.id.btn_add_note)
        until { toast() == "Note Added Successfully" }
        assertEquals("Please call before coming", t.events.last().message)

        // The slot button is tapped again on every pass until the latest dialog holds the update
        // button, so the test does not depend on when the screen first reacts to the tap.
        until { screen.tap(R.id.btn_update_slot); ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_update) != null }
        val update = dialogWith(R.id.btn_update)
        // Submitting before any slot is picked only shows a toast.
        update.tap(R.id.btn_update)
        assertEquals("Please Select Slot", toast())
        // RecyclerViews create no child rows until measured and laid out, so a fixed 1080×1920
        // layout is forced before `getChildAt` is used.
        val days = update.findViewById<RecyclerView>(R.id.rv_slots).apply { measure(0, 0); layout(0, 0, 1080, 1920) }
        // A date row bound again keeps one divider between its slots.
        days.adapter!!.notifyDataSetChanged(); days.measure(0, 0); days.layout(0, 0, 1080, 1920)
        assertEquals(1, days.getChildAt(0).findViewById<RecyclerView>(R.id.rv_book_slot_timings).itemDecorationCount)
        // Picks the first slot of the first date. The expected result below is 11AM - 01PM, so the
        // booked 09AM - 11AM slot is not the first one offered.
        days.getChildAt(0).findViewById<RecyclerView>(R.id.rv_book_slot_timings).getChildAt(0)
            .findViewById<View>(R.id.tv_timngs).performClick()
        update.tap(R.id.btn_update)
        until { toast() == "Updated Tech Visit Slot Successfully" }
        assertEquals("$tomorrow 11AM - 01PM", "${t.visitDate} ${t.visitSlot}")

        // The call goes from 9876543210 to the technician phone set in `ticket`, through the
        // method named by the `call_method` string resource.
        screen.tap(R.id.btn_call)
        until { toast() == "Please Wait Call is Connecting.." }
        assertTrue(stub.log.contains("Voice call (${screen.getString(R.string.call_method)}): 9876543210 -> 9123456780"))
        // No pop-up or progress dialog may still be showing once the three actions are done.
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing })
    }

    @Test
    fun aRefusedNoteTakesTheProgressDialogDown() {
        val t = ticket("Assigned")
        val screen = details()
        // Closing the ticket after the screen has loaded makes the stub answer the note request
        // with 400.
        t.status = "Closed"
        screen.tap(R.id.btn_note)
        val note = dialogWith(R.id.et_add_note)
        note.findViewById<EditText>(R.id.et_add_note).setText("Still coming?")
        note.tap(R.id.btn_add_note)
        // Waits for both the refusal in the log and every dialog being hidden. The assertion after
        // it then pins down that the progress dialog did not outlive the failed request.
        until { stub.log.any { "updateFreshDeskTicketNote -> 400" in it } && ShadowDialog.getShownDialogs().none { it.isShowing } }
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing })
    }

    @Test
    fun theHappyCodeNeedsBothTdsReadings() {
        // The happy-code button is exercised on an in-progress job.
        val t = ticket("In-Progress")
        val screen = details()
        screen.tap(R.id.btn_get_code)
        val tds = dialogWith(R.id.submittdsbutton)
        tds.findViewById<EditText>(R.id.input_tds).setText("380")
        // With only the input reading filled in, the submit gives the TDS reminder toast and sends
        // nothing.
        tds.tap(R.id.submittdsbutton)
        assertEquals("Please ask the technician to show the input and output water TDS.", toast())
        tds.findViewById<EditText>(R.id.output_tds).setText("45")
        tds.tap(R.id.submittdsbutton)
        until { screen.text(R.id.tv_happy_code).isNotEmpty() }
        // The code shown must be the stub's code for this ticket. The readings 380 and 45 must be
        // stored on the ticket's purifier PRM000001.
        assertEquals(t.happyCode, screen.text(R.id.tv_happy_code))
        assertEquals(380 to 45, stub.purifiers.getValue("PRM000001").let { it.inputTds to it.outputTds })
    }

    @Test
    fun thePushExtrasOpenTheirDialogs() {
        val t = ticket("Assigned")
        // Only show_update_popup is "true", so the slot pop-up opens without any tap.
        details("show_update_popup")
        // The pop-up opens with the slots whether the details or the slots answer first.
        val update = dialogWith(R.id.btn_update)
        idleUntil { (update.findViewById<RecyclerView>(R.id.rv_slots).adapter?.itemCount ?: 0) > 0 }
        update.dismiss()
        // The remaining launches reuse the same ticket as an in-progress job. Each `details` call
        // starts a fresh activity.
        t.jobStatus = "In-Progress"
        details("show_add_note")
        dialogWith(R.id.et_add_note).dismiss()
        details("show_tds")
        dialogWith(R.id.submittdsbutton).dismiss()
        // call_technician starts the call on its own, which the connecting toast confirms.
        details("call_technician")
        until { toast() == "Please Wait Call is Connecting.." }
        assertEquals("Please Wait Call is Connecting..", toast())
    }

    /** The details opened by a feedback push, with the pop-up and its three questions laid out. */
    private fun feedbackPopUp(): Triple<DetailTicketActivity, Dialog, RecyclerView> {
        val screen = details("show_feedback")
        val feedback = dialogWith(R.id.rv_feedback)
        val questions = feedback.findViewById<RecyclerView>(R.id.rv_feedback)
        // The pop-up counts as ready only once its adapter holds three questions. The layout after
        // that creates their row views.
        until { (questions.adapter?.itemCount ?: 0) == 3 }
        questions.measure(0, 0); questions.layout(0, 0, 1080, 1920)
        return Triple(screen, feedback, questions)
    }

    @Test
    fun feedbackFromAPushNeedsTheMandatoryAnswers() {
        // A completed and resolved ticket is the state in which feedback is accepted.
        val t = ticket("Completed", "Resolved")
        val (screen, feedback, questions) = feedbackPopUp()
        // Three submits show the checks in order: first with no rating, then with a rating but no
        // mandatory yes/no answer, then with both.
        feedback.tap(R.id.btn_feedback)
        assertEquals("Please Select Your FeedBack To Submit", toast())
        questions.getChildAt(0).findViewById<RatingBar>(R.id.ratingBar).rating = 4f
        feedback.tap(R.id.btn_feedback)
        assertEquals("Please submit mandatory fields", toast())
        questions.getChildAt(1).findViewById<RadioButton>(R.id.rb_yes).performClick()
        // Rows bound again, as after scrolling, still count the answers given.
        questions.adapter!!.notifyDataSetChanged(); questions.measure(0, 0); questions.layout(0, 0, 1080, 1920)
        feedback.tap(R.id.btn_feedback)
        val thanks = dialogWith(R.id.btn_ok)
        assertEquals("Thanks for your feedback", thanks.findViewById<TextView>(R.id.text).text.toString())
        // The rating is sent as the float's text, so 4f arrives as "4.0".
        assertEquals(mapOf("rating" to "4.0", "resolved" to "Yes"), t.feedback)
        thanks.tap(R.id.btn_ok)
        // Closing the thanks dialog hides the screen's own feedback button.
        until { screen.findViewById<View>(R.id.btn_feedback).visibility == View.GONE }
    }

    @Test
    fun aRefusedFeedbackIsToldAndLeavesTheLoadingState() {
        val t = ticket("Completed", "Resolved")
        val (screen, feedback, questions) = feedbackPopUp()
        questions.getChildAt(0).findViewById<RatingBar>(R.id.ratingBar).rating = 4f
        questions.getChildAt(1).findViewById<RadioButton>(R.id.rb_yes).performClick()
        // Reopening the ticket after the answers are filled in makes the stub refuse the
        // submission.
        t.status = "Open"
        feedback.tap(R.id.btn_feedback)
        idleUntil { toast() == "Ticket #1001 takes no feedback now" }
        // After the refusal the screen must be back to its content state, not left loading.
        assertEquals(MultiStateView.VIEW_STATE_CONTENT, screen.findViewById<MultiStateView>(R.id.multistateview).viewState)
    }

    @Test
    fun aReusedQuestionRowWritesOnlyToItsOwnQuestion() {
        val answers = mutableMapOf<String, String>()
        // The adapter is built on its own with two answer maps. The first one collects the text
        // answers, keyed by each question's key string.
        val adapter = QuestionsAdapter(RuntimeEnvironment.getApplication(), null, answers, mutableMapOf())
        adapter.addList(arrayListOf(Question("TEXT", "What went well?", "well", "ENABLE", "well", false),
            Question("TEXT", "What could be better?", "better", "ENABLE", "better", false)))
        // One row view is bound to position 0 and then to position 1, as a RecyclerView does when
        // it reuses a row.
        val row = adapter.onCreateViewHolder(FrameLayout(RuntimeEnvironment.getApplication()), 0)
        val comments = row.itemView.findViewById<EditText>(R.id.et_comments)
        adapter.onBindViewHolder(row, 0)
        comments.setText("Quick visit")
        adapter.onBindViewHolder(row, 1)
        // Rebinding shows the second question's empty answer, not the text typed for the first.
        assertEquals("", comments.text.toString())
        comments.setText("Call first")
        // The first question keeps "Quick visit", and text typed after the rebind goes only to
        // "better".
        assertEquals(mapOf("well" to "Quick visit", "better" to "Call first"), answers)
    }

    @Test
    fun aLinkWithoutATicketNumberShowsNoDetails() {
        // One link has no ticketID parameter and the other has a non-numeric one. Both must end in
        // the empty state.
        for (link in listOf("https://app.purifier.example/ticket", "https://app.purifier.example/ticket?ticketID=latest")) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
            val screen = Robolectric.buildActivity(DetailTicketActivity::class.java, intent).setup().get()
            assertEquals(MultiStateView.VIEW_STATE_EMPTY, screen.findViewById<MultiStateView>(R.id.multistateview).viewState)
            assertEquals("No Details Found", screen.text(R.id.empty_textView))
        }
    }
}
