/*
 * Fetches a customer's plan details for a device code and passes the outcome to an
 * IPlanDetailsView. getCustomerPlanDetails checks connectivity first, then hands a service call
 * tagged CUSTOMER_APP_MY_PLANS to an ApiResponsePresenter that was given this object as its
 * IResponseInterface. The two callbacks turn a successful body into showCustomerAppMyPlansRes and
 * every other outcome into showMsg text.
 */
package brinovex.com.prime.screens.plandetails

import java.net.UnknownHostException

import retrofit2.Call
import retrofit2.Response

import brinovex.com.prime.R
import brinovex.com.prime.apipresenter.ApiResponsePresenter
import brinovex.com.prime.interfaces.IResponseInterface
import brinovex.com.prime.models.CustomerAppMyPlansRes
import brinovex.com.prime.network.ApiRequestTypes
import brinovex.com.prime.receivers.ConnectivityReceiver
import brinovex.com.prime.utils.AppController

class PlanDetailsPresenter(var view: IPlanDetailsView) : IPlanDetailsPresenter, IResponseInterface {
    private val iRequest: ApiResponsePresenter

    init {
        // Passes this presenter as the response callback, so calls made through callApi can come
        // back to onResponseSuccess and onResponseFailure below.
        iRequest = ApiResponsePresenter(this)
    }

    override fun getCustomerPlanDetails(deviceCode: String) {
        if (ConnectivityReceiver.isConnected()) {
            val call = AppController.service.getCustomerAppPlanDetails(deviceCode)
            iRequest.callApi(call, ApiRequestTypes.CUSTOMER_APP_MY_PLANS)
        } else {
            view.showMsg(AppController.context.getString(R.string.error_no_internet))
        }
    }

    override fun <T> onResponseSuccess(call: Call<T>?, response: Response<T>, retype: String) {
        if (response.isSuccessful) {
            // retype is the tag given to callApi; a successful response with any other tag shows
            // nothing.
            if (retype == ApiRequestTypes.CUSTOMER_APP_MY_PLANS) {
                view.showCustomerAppMyPlansRes(response.body() as CustomerAppMyPlansRes)
            }
        } else {
            // The error body is read as text; when there is none, the safe call yields null and
            // toString turns it into the text "null".
            view.showMsg(response.errorBody()?.string().toString())
        }
    }

    override fun <T> onResponseFailure(call: Call<T>?, responseError: Throwable, retype: String) {
        if (responseError is UnknownHostException && ConnectivityReceiver.isConnected()) {
            view.showMsg("No internet connection. Please check your internet settings.")
        } else {
            // Falls back to a fixed text when the throwable carries no message.
            view.showMsg(responseError.message ?: "Unknown error occurred")
        }

    }

}
