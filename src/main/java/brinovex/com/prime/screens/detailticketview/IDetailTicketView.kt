/*
 * Callbacks the ticket-detail presenter uses to hand results to the screen: parsed response
 * bodies, VOIP response headers, fixed confirmation strings, and showMsg for offline,
 * error-status, server-message and failure text.
 */
package brinovex.com.prime.screens.detailticketview

import okhttp3.Headers

import brinovex.com.prime.models.BookIssueRes
import brinovex.com.prime.models.BookingSlotsRes
import brinovex.com.prime.models.DetailTicketRes
import brinovex.com.prime.models.FeedBackQuestionsRes

interface IDetailTicketView {

    fun showDetailTicket(detailTicketRes: DetailTicketRes)

    fun showSubmittedTdsRes(bookIssueRes: BookIssueRes)

    fun showVoipRes(res: Headers)

    fun addNoteRes(res: String)
    fun updateTicketRes(res: String)
    fun showMsg(string: String)

    fun showBookingSlots(res: BookingSlotsRes)

    fun showFeedBackQuestions(res: FeedBackQuestionsRes)

    fun showSubmitFeedBackRes(res: BookIssueRes)
}
