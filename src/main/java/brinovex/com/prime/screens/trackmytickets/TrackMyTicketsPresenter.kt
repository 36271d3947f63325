/*
 * Connects the ticket screen to the network. It checks connectivity, sends the trackMyTickets call
 * through ApiResponsePresenter tagged TRACK_MY_TICKETS, and reports the outcome to the view.
 * ApiResponsePresenter was built with this object, so it calls back into onResponseSuccess or
 * onResponseFailure here, and each of those calls exactly one view method.
 */
package brinovex.com.prime.screens.trackmytickets

import java.net.UnknownHostException

import retrofit2.Call
import retrofit2.Response

import brinovex.com.prime.R
import brinovex.com.prime.apipresenter.ApiResponsePresenter
import brinovex.com.prime.interfaces.IResponseInterface
import brinovex.com.prime.models.TrackMyTicketsRes
import brinovex.com.prime.models.input.TrackMyTicketsIp
import brinovex.com.prime.network.ApiRequestTypes
import brinovex.com.prime.receivers.ConnectivityReceiver
import brinovex.com.prime.utils.AppController

/**
 * Process the track ticket using MVP pattern
 */
 class TrackMyTicketsPresenter
/**
 * Instantiates a new track my tickets presenter.
 *
 * @param viewTrack the view
 */
(/** The view track.  */
 var viewTrack: ITrackMyTicketsView
) : ITrackMyTicketsPresenter, IResponseInterface {
    private var iRequest: ApiResponsePresenter

    init {
        this.viewTrack = viewTrack
        this.iRequest = ApiResponsePresenter(this)
    }

    /**
     * Calling to get track tickets list from API
     */
    override fun trackMyTicketsList(data: TrackMyTicketsIp,choiceTicket: String?,choiceTime: String?,choiceYear: String?) {
        // When offline, no request is made and the view shows the no-internet string at once. All
        // three choices must be non-null, or !! throws a NullPointerException.
        if (ConnectivityReceiver.isConnected()) {
            iRequest.callApi(
                AppController.service.trackMyTickets(data,choiceTicket!!,choiceTime!!,choiceYear!!),
                ApiRequestTypes.TRACK_MY_TICKETS
            )
        } else {
            viewTrack.showMsg(AppController.context.getString(R.string.error_no_internet))
        }
    }

    /**
     * Response on success
     */
    override fun <T> onResponseSuccess(call: Call<T>?, response: Response<T>, retype: String) {
        // Only successful responses tagged TRACK_MY_TICKETS reach the view. A successful response
        // with a null body is reported through showMsg with the HTTP message.
        if (response.isSuccessful && retype == ApiRequestTypes.TRACK_MY_TICKETS
        )
            if (response.isSuccessful && response.body() != null) {
                viewTrack.showTrackMyTicketsList(response.body() as TrackMyTicketsRes)
            } else {
                viewTrack.showMsg(response.message())
            }
    }

    /**
     * Response on failure
     */
    override fun <T> onResponseFailure(call: Call<T>?, responseError: Throwable, retype: String) {
        if (responseError is UnknownHostException && ConnectivityReceiver.isConnected()) {
            viewTrack.showMsg("No internet connection. Please check your internet settings.")
        } else {
            // The throwable's message can be null, in which case the view shows only the error
            // state without a toast.
            viewTrack.showMsg(responseError.message)
        }
    }
}
