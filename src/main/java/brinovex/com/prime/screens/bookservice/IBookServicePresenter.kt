/*
 * Requests for the booking screen: slots for a machine, a booking, and a duplicate-ticket check.
 */
package brinovex.com.prime.screens.bookservice

import brinovex.com.prime.models.input.BookIssueIp

interface IBookServicePresenter {
    fun getIssueSlots(deviceCode:String,jobTag:String)
    fun bookSlot(data: BookIssueIp)
    fun duplicateTicketCheck(data: BookIssueIp)
}
