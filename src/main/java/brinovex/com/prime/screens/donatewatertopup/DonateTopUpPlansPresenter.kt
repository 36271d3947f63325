/*
 * Requests the recharge details for a device through ApiResponsePresenter, which reports back
 * through the IResponseInterface callbacks together with the request type tag. A successful
 * RECHARGE_DETAILS body is passed to view.showTopUpPlansList, and every other outcome becomes text
 * for view.showMsg. Connectivity is checked before any request is sent.
 */
package brinovex.com.prime.screens.donatewatertopup

import java.net.UnknownHostException

import retrofit2.Call
import retrofit2.Response

import brinovex.com.prime.R
import brinovex.com.prime.apipresenter.ApiResponsePresenter
import brinovex.com.prime.interfaces.IResponseInterface
import brinovex.com.prime.models.RechargeDetailsDescRes
import brinovex.com.prime.network.ApiRequestTypes
import brinovex.com.prime.receivers.ConnectivityReceiver
import brinovex.com.prime.utils.AppController

class DonateTopUpPlansPresenter(var view: IDonateTopUpPlansView) : IDonateTopUpPlansPresenter,
        IResponseInterface {

    private var iRequest: ApiResponsePresenter = ApiResponsePresenter(this)

    override fun <T : Any?> onResponseSuccess(
        call: Call<T>,
        response: Response<T>,
        retype: String
    ) {
        // A non-successful response shows its error text, and an empty body the generic one.
        if (response.isSuccessful && response.body() != null) {
            // Only the RECHARGE_DETAILS tag is handled; a successful body under any other tag
            // produces no callback.
            when (retype) {
                ApiRequestTypes.RECHARGE_DETAILS -> {
                    view.showTopUpPlansList(response.body() as RechargeDetailsDescRes)
                }
            }
        } else {
            // The raw error body text is shown as it is, with the generic text used only when
            // there is no error body.
            view.showMsg(response.errorBody()?.string() ?: "An error occurred. Please try again later.")
        }
    }

    override fun <T : Any?> onResponseFailure(call: Call<T>, responseError: Throwable, retype: String) {
        // An UnknownHostException gives the no-internet text when ConnectivityReceiver reports a
        // connection, and the generic text otherwise.
        if (responseError is UnknownHostException) {
            if (ConnectivityReceiver.isConnected()) {
                view.showMsg("No internet connection. Please check your internet settings.")
            } else {
                view.showMsg("An error occurred. Please try again later.")
            }
        } else {
            view.showMsg("An error occurred. Please try again later.")
        }
    }

    override fun getTopUpPlans(pid: String) {
        // When offline, no request is sent and the no-internet string resource is shown at once.
        if (ConnectivityReceiver.isConnected()) {
            iRequest.callApi(AppController.service.getRechargeDetailsDesc(pid), ApiRequestTypes.RECHARGE_DETAILS)
        } else {
            view.showMsg(AppController.context.getString(R.string.error_no_internet))
        }
    }

}
