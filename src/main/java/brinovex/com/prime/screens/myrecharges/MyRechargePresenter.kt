/*
 * Fetches recharge history and resends invoices over the network, then passes the results back to
 * the view. Both requests first check connectivity. When offline, the view gets the no-internet
 * string resource instead. Requests go through ApiResponsePresenter with a request-type tag. The
 * shared callbacks use that tag to cast the body and pick the view method.
 */
package brinovex.com.prime.screens.myrecharges

import java.net.UnknownHostException

import retrofit2.Call
import retrofit2.Response

import brinovex.com.prime.R
import brinovex.com.prime.apipresenter.ApiResponsePresenter
import brinovex.com.prime.interfaces.IResponseInterface
import brinovex.com.prime.models.MyRechargesRes
import brinovex.com.prime.models.UpdateKycRes
import brinovex.com.prime.network.ApiRequestTypes
import brinovex.com.prime.receivers.ConnectivityReceiver
import brinovex.com.prime.utils.AppController

class MyRechargePresenter(var view: IMyRechargeView) : IMyRechargePresenter, IResponseInterface {

    /**
     * Passes this presenter as the callback, so the result of each callApi comes back to
     * onResponseSuccess or onResponseFailure below.
     */
    private val iRequest = ApiResponsePresenter(this)

    override fun getRechargeList(hashMap: HashMap<String, String>) {
        if (ConnectivityReceiver.isConnected())
            iRequest.callApi(AppController.service.myRecharges(hashMap), ApiRequestTypes.MY_RECHARGES)
        else
            view.showMsg(AppController.context.getString(R.string.error_no_internet))
    }

    /**
     * Both request types share this callback. The retype tag given to callApi decides which body
     * type is cast and which view method receives it.
     */
    override fun <T> onResponseSuccess(call: Call<T>?, response: Response<T>, retype: String) {
        // An unsuccessful response or an empty body shows the error state.
        if (response.isSuccessful && response.body() != null) {
            if (retype == ApiRequestTypes.MY_RECHARGES) {
                val res = response.body() as MyRechargesRes
                // The status check ignores case. A null output or any other status shows the
                // error state.
                if (res.output != null && res.status.equals("OK", true))
                    view.showMyRechargesList(res)
                else
                    view.showMsg("An error occurred. Please try again later.")
            } else if (retype == ApiRequestTypes.INVOICE) {
                // Whatever the status, the result reaches showInvoice, which picks its message
                // from the status.
                val res = response.body() as UpdateKycRes
                if (res.status.equals("OK", true))
                    view.showInvoice(res)
                else
                    view.showInvoice(res)
            }
        } else
            view.showMsg("An error occurred. Please try again later.")
    }

    /**
     * An unknown-host error while the receiver reports a connection shows the no-internet message.
     * Any other failure shows the generic error text.
     */
    override fun <T> onResponseFailure(call: Call<T>?, responseError: Throwable, retype: String) {
        if (responseError is UnknownHostException && ConnectivityReceiver.isConnected())
            view.showMsg("No internet connection. Please check your internet settings.")
        else
            view.showMsg("An error occurred. Please try again later.")
    }

    override fun sendInvoice(hashMap: HashMap<String, String>) {
        if (ConnectivityReceiver.isConnected())
            iRequest.callApi(AppController.service.sendInvoice(hashMap), ApiRequestTypes.INVOICE)
        else
            view.showMsg(AppController.context.getString(R.string.error_no_internet))
    }
}
