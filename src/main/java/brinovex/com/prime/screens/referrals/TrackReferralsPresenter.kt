/*
 * Fetches a phone number's referral list and passes the list or an error message to the view.
 * getReferralsList checks connectivity and sends the request through ApiResponsePresenter tagged
 * GET_REFERRAL_LIST; the reply returns through onResponseSuccess or onResponseFailure, which
 * choose what the view shows.
 */
package brinovex.com.prime.screens.referrals

import java.net.UnknownHostException

import retrofit2.Call
import retrofit2.Response

import brinovex.com.prime.R
import brinovex.com.prime.apipresenter.ApiResponsePresenter
import brinovex.com.prime.interfaces.IResponseInterface
import brinovex.com.prime.models.ReferralListRes
import brinovex.com.prime.network.ApiRequestTypes
import brinovex.com.prime.receivers.ConnectivityReceiver
import brinovex.com.prime.utils.AppController

class TrackReferralsPresenter(var view: ITrackReferralsView): ITrackReferralsPresenter, IResponseInterface {

    /**
     * The presenter registers itself as the callback, so the result of every call made through
     * iRequest arrives in the two onResponse methods below.
     */
    private var iRequest: ApiResponsePresenter = ApiResponsePresenter(this)

    override fun getReferralsList(phno: String, status: String?) {
        if (ConnectivityReceiver.isConnected()) {
            iRequest.callApi(AppController.service.getReferralsList(phno,status), ApiRequestTypes.GET_REFERRAL_LIST)
        }else {
            view.showMsg(AppController.context.getString(R.string.error_no_internet))
        }
    }

    override fun <T> onResponseSuccess(call: Call<T>?, response: Response<T>, retype: String) {
        // Empty bodies and other request types are dropped without telling the view.
        if (response.isSuccessful && response.body() != null && retype == ApiRequestTypes.GET_REFERRAL_LIST) {
            // The cast holds because only a GET_REFERRAL_LIST reply reaches this line.
            view.showReferralsList(response.body() as ReferralListRes)
        } else if (!response.isSuccessful) {
            // With no error body, calling toString on the null result makes the shown text the
            // literal "null".
            view.showMsg(response.errorBody()?.string().toString())
        }
    }

    override fun <T> onResponseFailure(call: Call<T>?, responseError: Throwable, retype: String) {
        if (responseError is UnknownHostException && ConnectivityReceiver.isConnected()) {
            view.showMsg("No internet connection. Please check your internet settings.")
        }else {
            view.showMsg(responseError.message)
        }
    }

}
