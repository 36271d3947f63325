/*
 * Callbacks the presenter uses to deliver a ticket list or an error message.
 */
package brinovex.com.prime.screens.trackmytickets

import brinovex.com.prime.models.TrackMyTicketsRes

/**
 * Responsible for getting view
 */
interface ITrackMyTicketsView {

    fun showTrackMyTicketsList(res: TrackMyTicketsRes)
    fun showMsg(message: String?)
}
