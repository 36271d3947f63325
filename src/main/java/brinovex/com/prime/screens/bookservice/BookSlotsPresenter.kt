/*
 * Sends the booking screen's three requests and turns their responses into IBookServiceView calls.
 * Each request method first checks ConnectivityReceiver; when offline it reports the no-internet
 * string to the view and makes no call. Otherwise it hands the Retrofit call and an
 * ApiRequestTypes tag to ApiResponsePresenter. The response callbacks branch on that tag to pick
 * the body type and the view method.
 */
package brinovex.com.prime.screens.bookservice

import java.net.UnknownHostException
import retrofit2.Call
import retrofit2.Response
import brinovex.com.prime.R
import brinovex.com.prime.apipresenter.ApiResponsePresenter
import brinovex.com.prime.interfaces.IResponseInterface
import brinovex.com.prime.models.BookIssueRes
import brinovex.com.prime.models.BookingSlotsRes
import brinovex.com.prime.models.DuplicateTicketTrackRes
import brinovex.com.prime.models.input.BookIssueIp
import brinovex.com.prime.network.ApiRequestTypes
import brinovex.com.prime.receivers.ConnectivityReceiver
import brinovex.com.prime.utils.AppController

class BookSlotsPresenter(var view: IBookServiceView): IBookServicePresenter, IResponseInterface {

    /**
     * Given this presenter as its IResponseInterface, so results come back to onResponseSuccess
     * and onResponseFailure.
     */
    private var iRequest = ApiResponsePresenter(this)

    override fun getIssueSlots(deviceCode: String, jobTag: String) {
        if (ConnectivityReceiver.isConnected())
            // Arguments go to the service as jobTag then deviceCode, the reverse of this method's
            // parameter order.
            iRequest.callApi(AppController.service.getIssueSlots(jobTag,deviceCode), ApiRequestTypes.GET_ALL_SLOTS)
        else
            view.showMsg(AppController.context.getString(R.string.error_no_internet))
    }

    override fun bookSlot(data: BookIssueIp) {
        if (ConnectivityReceiver.isConnected())
            iRequest.callApi(AppController.service.bookSlot(data), ApiRequestTypes.BOOK_SLOTS)
        else
            view.showMsg(AppController.context.getString(R.string.error_no_internet))
    }

    override fun duplicateTicketCheck(data: BookIssueIp) {
        if (ConnectivityReceiver.isConnected())
            iRequest.callApi(AppController.service.getDuplicateTicketCheck(data), ApiRequestTypes.DUPLICATE_TICKET_CHECK)
        else
            view.showMsg(AppController.context.getString(R.string.error_no_internet))
    }

    override fun <T> onResponseSuccess(call: Call<T>?, response: Response<T>, retype: String) {
        // An HTTP error reaches the view as its code, such as "500"; an empty body reaches no view
        // callback.
        if (!response.isSuccessful) {
            view.showMsg("${response.code()}")
        } else if (response.body() != null) {
            // Bodies are cast according to the tag, so a tag that doesn't match the body type
            // throws ClassCastException. Slot responses reach showBookingSlots whether or not
            // success is set, and the view handles the failure case.
            if (retype == ApiRequestTypes.GET_ALL_SLOTS) {
                if ((response.body() as BookingSlotsRes).success) {
                    view.showBookingSlots(response.body() as BookingSlotsRes)
                } else if(!(response.body() as BookingSlotsRes).success)
                    view.showBookingSlots((response.body() as BookingSlotsRes))
            }else if (retype == ApiRequestTypes.BOOK_SLOTS) {
                // A failed booking shows its server message as an error instead of calling
                // bookSlotRes.
                if ((response.body() as BookIssueRes).success) {
                    view.bookSlotRes(response.body() as BookIssueRes)
                } else if(!(response.body() as BookIssueRes).success)
                    view.showMsg((response.body() as BookIssueRes).message)
            }else if(retype==ApiRequestTypes.DUPLICATE_TICKET_CHECK){
                // Passed on unconditionally; the view decides from the popup field.
                view.duplicateTicketCheckRes(response.body() as DuplicateTicketTrackRes)
            }
        }
    }

    override fun <T> onResponseFailure(call: Call<T>?, responseError: Throwable, retype: String) {
        // An unknown host while the device reports a connection gets the no-internet text; every
        // other failure gets the generic message.
        if (responseError is UnknownHostException && ConnectivityReceiver.isConnected())
            view.showMsg("No internet connection. Please check your internet settings.")
        else
            view.showMsg("An error occurred. Please try again later.")
    }
}
