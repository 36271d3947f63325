package brinovex.com.prime.screens.trackmytickets

import brinovex.com.prime.models.input.TrackMyTicketsIp

/**
 * Responsible to call the track tickets using MVP pattern
 */

interface ITrackMyTicketsPresenter {

    /**
     * Unused filters default to null. The presenter requires non-null values, so callers pass "".
     */
    fun trackMyTicketsList(data: TrackMyTicketsIp, choiceTicket: String? = null, choiceTime: String? = null,choiceYear: String? = null)
}
