/*
 * Declares the request operations the ticket-detail screen can start; DetailTicketPresenter
 * implements each by checking connectivity and issuing one tagged network call, with results
 * delivered later to IDetailTicketView rather than returned, so every method returns Unit.
 */
package brinovex.com.prime.screens.detailticketview

import brinovex.com.prime.models.input.AddNoteIp
import brinovex.com.prime.models.input.DetailTicketIP
import brinovex.com.prime.models.input.FeedBackSubmitIp
import brinovex.com.prime.models.input.SubmitTdsIp
import brinovex.com.prime.models.input.UpdateTicketIp

interface IDetailTicketPresenter {

    fun detailTickets(data: DetailTicketIP)

    fun submitTds(data: SubmitTdsIp)

    fun getVoipCall(caller: String, receiver: String)

    fun addNote(addNoteIp: AddNoteIp)

    fun updateTicket(updateTicketIp: UpdateTicketIp)
    fun getIssueSlots(deviceCode: String, jobTag: String)

    fun getFeedBackQuestions(ticketId: String)

    fun submitFeedBackQuestions(data: FeedBackSubmitIp)

}
