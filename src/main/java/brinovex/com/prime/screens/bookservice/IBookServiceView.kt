/*
 * Callbacks the presenter uses to report results: an error message, the slot list, a booking
 * result, and a duplicate-ticket check result.
 */
package brinovex.com.prime.screens.bookservice

import brinovex.com.prime.models.BookIssueRes
import brinovex.com.prime.models.BookingSlotsRes
import brinovex.com.prime.models.DuplicateTicketTrackRes

interface IBookServiceView {
    fun showMsg(string: String)
    fun showBookingSlots(res: BookingSlotsRes)
    fun bookSlotRes(res: BookIssueRes)
    fun duplicateTicketCheckRes(res: DuplicateTicketTrackRes)
}
