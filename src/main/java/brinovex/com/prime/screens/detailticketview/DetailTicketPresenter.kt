/*
 * Drives the ticket-detail screen's network work: each public method checks connectivity, builds a
 * Retrofit call from AppController.service and hands it to an ApiResponsePresenter tagged with an
 * ApiRequestTypes constant, or shows the no-internet string when offline. Results return through
 * onResponseSuccess and onResponseFailure, where the tag picks which IDetailTicketView method gets
 * the body, the headers or a message. The view and the request helper are set once at construction
 * and shared by every call, and the presenter holds no other state.
 */
package brinovex.com.prime.screens.detailticketview

import java.net.UnknownHostException

import retrofit2.Call
import retrofit2.Response

import brinovex.com.prime.R
import brinovex.com.prime.apipresenter.ApiResponsePresenter
import brinovex.com.prime.interfaces.IResponseInterface
import brinovex.com.prime.models.BookIssueRes
import brinovex.com.prime.models.BookingSlotsRes
import brinovex.com.prime.models.DetailTicketRes
import brinovex.com.prime.models.FeedBackQuestionsRes
import brinovex.com.prime.models.input.AddNoteIp
import brinovex.com.prime.models.input.DetailTicketIP
import brinovex.com.prime.models.input.FeedBackSubmitIp
import brinovex.com.prime.models.input.SubmitTdsIp
import brinovex.com.prime.models.input.UpdateTicketIp
import brinovex.com.prime.network.ApiRequestTypes
import brinovex.com.prime.receivers.ConnectivityReceiver
import brinovex.com.prime.utils.AppController

class DetailTicketPresenter(view: IDetailTicketView) : IDetailTicketPresenter, IResponseInterface {


    /**
     * Public and reassignable; every callback writes to whichever view is held when the response
     * arrives.
     */
    var view: IDetailTicketView = view
    /**
     * Created with this presenter as its IResponseInterface, so responses for every request come
     * back to the two callbacks below.
     */
    private var iRequest: ApiResponsePresenter

    init {
        this.view = view
        iRequest = ApiResponsePresenter(this)
    }


    override fun detailTickets(data: DetailTicketIP) {

        // Offline, no request is made and the view only gets the localized no-internet message;
        // the same guard repeats in every request method.
        if (ConnectivityReceiver.isConnected()) {
            val detailTicketres: Call<DetailTicketRes> = AppController.service.getDetailTicket(data)
            iRequest.callApi(detailTicketres, ApiRequestTypes.DETAIL_TICKET)
        } else {

            view.showMsg(AppController.context!!.getString(R.string.error_no_internet))

        }


    }


    /**
     * The reply comes back as BookIssueRes under the SUBMIT_TDS tag and is passed whole to
     * showSubmittedTdsRes.
     */
    override fun submitTds(data: SubmitTdsIp) {
        if (ConnectivityReceiver.isConnected()) {
            val submitTdsCall: Call<BookIssueRes> = AppController.service.submitTds(data)
            iRequest.callApi(submitTdsCall, ApiRequestTypes.SUBMIT_TDS)
        } else {
            view.showMsg(AppController.context!!.getString(R.string.error_no_internet))
        }
    }

    /**
     * The API key and method name come from string resources; only caller and receiver vary per
     * call.
     */
    override fun getVoipCall(caller: String, receiver: String) {
        if (ConnectivityReceiver.isConnected()) {
            val voipCall: Call<Void> =
                AppController.service.getVoipCall(
                    AppController.context!!.getString(R.string.call_api_key),
                    AppController.context!!.getString(R.string.call_method),
                    caller,
                    receiver
                )
            // The body type is Void, so the success branch passes only the response headers to the
            // view.
            iRequest.callApi(voipCall, ApiRequestTypes.VOIP_CALL)
        } else {
            view.showMsg(AppController.context!!.getString(R.string.error_no_internet))
        }
    }

    override fun addNote(addNoteIp: AddNoteIp) {
        if (ConnectivityReceiver.isConnected()) {
            val addNoteCall: Call<Void> = AppController.service.addNote(addNoteIp)
            iRequest.callApi(addNoteCall, ApiRequestTypes.ADD_NOTE)
        } else {
            view.showMsg(AppController.context!!.getString(R.string.error_no_internet))
        }
    }

    override fun updateTicket(updateTicketIp: UpdateTicketIp) {
        if (ConnectivityReceiver.isConnected()) {
            val updateTicketCall: Call<Void> = AppController.service.updateTicket(updateTicketIp)
            iRequest.callApi(updateTicketCall, ApiRequestTypes.UPDATE_TICKET)
        } else {
            view.showMsg(AppController.context!!.getString(R.string.error_no_internet))
        }
    }

    /**
     * The service receives jobTag first and deviceCode second, the reverse of this method's
     * parameter order.
     */
    override fun getIssueSlots(deviceCode: String, jobTag: String) {
        if (ConnectivityReceiver.isConnected()) {
            val slotsCall: Call<BookingSlotsRes> =
                AppController.service.getIssueSlots(jobTag, deviceCode)
            iRequest.callApi(slotsCall, ApiRequestTypes.GET_ALL_SLOTS)
        } else {
            view.showMsg(AppController.context!!.getString(R.string.error_no_internet))
        }
    }

    /**
     * Fetches questions for one ticket id; the FEEDBACK_QUESTIONS branch below shows them or the
     * server's message.
     */
    override fun getFeedBackQuestions(ticketId: String) {
        if (ConnectivityReceiver.isConnected()) {
            val feedBackQuestionsRes: Call<FeedBackQuestionsRes> =
                AppController.service.getFeedBackQuestions(ticketId)
            iRequest.callApi(feedBackQuestionsRes, ApiRequestTypes.FEEDBACK_QUESTIONS)
        } else {
            view.showMsg(AppController.context!!.getString(R.string.error_no_internet))
        }
    }

    override fun submitFeedBackQuestions(data: FeedBackSubmitIp) {
        if (ConnectivityReceiver.isConnected()) {
            val submitFeedBackCall: Call<BookIssueRes> =
                AppController.service.submitFeedBackQuestions(data)
            iRequest.callApi(submitFeedBackCall, ApiRequestTypes.SUBMIT_FEEDBACK)
        } else {
            view.showMsg(AppController.context!!.getString(R.string.error_no_internet))
        }
    }


    /**
     * Branches on retype, the tag given to callApi, to choose the view method; a tag with no
     * branch here does nothing.
     */
    override fun <T : Any?> onResponseSuccess(call: Call<T>, response: Response<T>, retype: String) {

        if (response.isSuccessful) {

            if (retype == ApiRequestTypes.DETAIL_TICKET) {
                if (response.isSuccessful && response.body() != null) {

                    view.showDetailTicket(
                        response.body() as DetailTicketRes
                    )
                } else {
                    view.showMsg(response.errorBody().toString())
                }
            } else if (retype == ApiRequestTypes.SUBMIT_TDS) {

                view.showSubmittedTdsRes(
                    response.body() as BookIssueRes
                )
            } else if (retype == ApiRequestTypes.VOIP_CALL) {

                view.showVoipRes(
                    response.headers()
                )
            } else if (retype == ApiRequestTypes.ADD_NOTE) {
                // ADD_NOTE and UPDATE_TICKET return no body, so the view gets a fixed confirmation
                // text instead.
                if (response.isSuccessful) {
                    view.addNoteRes(
                        "Note Added Successfully"
                    )
                }
            } else if (retype == ApiRequestTypes.UPDATE_TICKET) {
                if (response.isSuccessful) {
                    view.updateTicketRes(
                        "Updated Tech Visit Slot Successfully"
                    )
                }
            } else if (retype == ApiRequestTypes.GET_ALL_SLOTS) {
                // For slots and feedback questions a 2xx reply can still carry a failure: when the
                // body's success flag is false, its message is shown instead of the data.
                if ((response.body() as BookingSlotsRes).success) {

                    view.showBookingSlots(
                        response.body() as BookingSlotsRes
                    )
                } else {
                    if (!((response.body() as BookingSlotsRes).success)) {

                        view.showMsg(
                            (response.body() as BookingSlotsRes).message
                        )
                    }
                }
            } else if (retype == ApiRequestTypes.FEEDBACK_QUESTIONS) {
                if ((response.body() as FeedBackQuestionsRes).success) {

                    view.showFeedBackQuestions(
                        response.body() as FeedBackQuestionsRes
                    )
                } else {
                    if (!((response.body() as FeedBackQuestionsRes).success)) {

                        view.showMsg(
                            (response.body() as FeedBackQuestionsRes).message
                        )
                    }
                }
            } else if (retype == ApiRequestTypes.SUBMIT_FEEDBACK) {
                view.showSubmitFeedBackRes(
                    response.body() as BookIssueRes
                )
            }
        } else {
            // Non-2xx replies show only the numeric HTTP status, so a 404 displays the text 404.
            view.showMsg(response.code().toString())
        }
    }

    /**
     * Transport failures never reach the view's data methods; only a text message is shown,
     * whatever the request type.
     */
    override fun <T : Any?> onResponseFailure(call: Call<T>, responseError: Throwable, retype: String) {
        // An UnknownHostException while connectivity still reads as up gets the no-internet text;
        // any other throwable gets the generic retry text.
        if (responseError is UnknownHostException && ConnectivityReceiver.isConnected()) {
            view.showMsg("No internet connection. Please check your internet settings.")
        } else {
            view.showMsg("An error occurred. Please try again later.")
        }
    }
}
