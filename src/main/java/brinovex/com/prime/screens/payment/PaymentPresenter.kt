/*
 * Sends payment-related API requests and turns their results into calls on an IPaymentView. Each
 * request method first checks connectivity, then hands a Retrofit call and a request-type tag to
 * one shared ApiResponsePresenter. That helper is built with this presenter as its
 * IResponseInterface, so results come back through onResponseSuccess or onResponseFailure. Those
 * two methods use the tag to pick the view callback.
 */
package brinovex.com.prime.screens.payment

import java.net.UnknownHostException

import retrofit2.Call
import retrofit2.Response

import brinovex.com.prime.R
import brinovex.com.prime.apipresenter.ApiResponsePresenter
import brinovex.com.prime.interfaces.IResponseInterface
import brinovex.com.prime.models.BIDStatusRes
import brinovex.com.prime.models.CustomerAppMyPlansRes
import brinovex.com.prime.models.EaseBuzzInitiatePaymentRes
import brinovex.com.prime.models.GetOrderIdRes
import brinovex.com.prime.models.UpdateOrderRes
import brinovex.com.prime.models.input.BIDStatusIp
import brinovex.com.prime.models.input.EaseBuzzInitiatePaymentIP
import brinovex.com.prime.models.input.GetOrderIp
import brinovex.com.prime.models.input.UpdateOrderEaseBuzzIP
import brinovex.com.prime.models.input.UpdateRpOrderIp
import brinovex.com.prime.network.ApiRequestTypes
import brinovex.com.prime.receivers.ConnectivityReceiver
import brinovex.com.prime.utils.AppController

/**
 * The view is held for the presenter's whole life, and every result or error is delivered to it.
 */
class PaymentPresenter(var view: IPaymentView) : IPaymentPresenter, IResponseInterface {
    override fun updateRPOrderId(data: UpdateRpOrderIp) {
        // When offline, no call is made and the view gets the localized no-internet string
        // instead; the other request methods use the same guard.
        if(ConnectivityReceiver.isConnected()) {
            iRequest?.callApi(AppController.service.updateRpOrderId(data), ApiRequestTypes.UPDATE_RP_ORDERID)
        }
        else {
            view.showMsg(AppController.context.getString(R.string.error_no_internet))
        }
    }

    override fun updateOrderEaseBuzz(updateOrderEaseBuzzIP: UpdateOrderEaseBuzzIP) {
        if(ConnectivityReceiver.isConnected()) {
            iRequest?.callApi(AppController.service.updateOrderEaseBuzz(updateOrderEaseBuzzIP), ApiRequestTypes.UPDATE_EASEBUZZ_ORDERID)
        }
        else {
            view.showMsg(AppController.context.getString(R.string.error_no_internet))
        }
    }



    /**
     * Nullable only in its declared type; init assigns it during construction, so the safe calls
     * below always find a helper.
     */
    private var iRequest: ApiResponsePresenter? = null
    init {
        iRequest = ApiResponsePresenter(this)
    }

    override fun getRPOrderId(data: GetOrderIp) {
        if(ConnectivityReceiver.isConnected()) {
            iRequest?.callApi(AppController.service.getRpOrderId(data), ApiRequestTypes.GET_RP_ORDERID)
        }
        else {
            view.showMsg(AppController.context.getString(R.string.error_no_internet))
        }
    }

    override fun getBidStatus(bidStatusIp: BIDStatusIp) {
        if(ConnectivityReceiver.isConnected()) {
            // The bid-status request is tagged CONN_CHECK, so onResponseSuccess sends its body to
            // showBidStatus.
            iRequest?.callApi(AppController.service.getBotStatus(bidStatusIp), ApiRequestTypes.CONN_CHECK)
        }
        else {
            view.showMsg(AppController.context.getString(R.string.error_no_internet))
        }
    }

    override fun getPurifierDetails(deviceCode: String) {
        if(ConnectivityReceiver.isConnected()) {
            iRequest?.callApi(AppController.service.getCustomerAppPlanDetails(deviceCode), ApiRequestTypes.GET_PID_DETAILS)
        }
        else {
            view.showMsg(AppController.context.getString(R.string.error_no_internet))
        }
    }

    override fun initiatePaymentEaseBuzz(easeBuzzInitiatePaymentIP: EaseBuzzInitiatePaymentIP) {
        if(ConnectivityReceiver.isConnected()) {
            iRequest?.callApi(AppController.service.initiateEaseBuzzPayment(easeBuzzInitiatePaymentIP), ApiRequestTypes.INITIATE_PAYMENT_EASE_BUZZ)
        }
        else {
            view.showMsg(AppController.context.getString(R.string.error_no_internet))
        }
    }

    /**
     * The tag passed at request time selects the branch, and the body is cast to the model that
     * request returns. Both update-order tags share showUpdateRPRes. A tag not listed here
     * produces no view call.
     */
    override fun <T> onResponseSuccess(call: Call<T>?, response: Response<T>, retype: String) {
        if (response.isSuccessful) {
            when(retype) {
                ApiRequestTypes.GET_RP_ORDERID -> {
                    view.showRPOrderIdRes(response.body() as GetOrderIdRes)
                }
                ApiRequestTypes.UPDATE_RP_ORDERID -> {
                    view.showUpdateRPRes(response.body() as UpdateOrderRes)
                }
                ApiRequestTypes.CONN_CHECK -> {
                    view.showBidStatus(response.body() as BIDStatusRes)
                }
                ApiRequestTypes.INITIATE_PAYMENT_EASE_BUZZ -> {
                    view.showEaseBuzzPaymentRes(response.body() as EaseBuzzInitiatePaymentRes)
                }
                ApiRequestTypes.UPDATE_EASEBUZZ_ORDERID -> {
                    view.showUpdateRPRes(response.body() as UpdateOrderRes)
                }
                ApiRequestTypes.GET_PID_DETAILS -> {
                    view.showPurifierDetailsRes(response.body() as CustomerAppMyPlansRes)
                }
            }
        }
        else {
            // A non-2xx reply shows only its HTTP status number as text; for example, a 404 shows
            // "404".
            view.showMsg(response.code().toString())
        }
    }

    override fun <T> onResponseFailure(call: Call<T>?, responseError: Throwable, retype: String) {
        // An UnknownHostException raised while connectivity still reports connected gets a fixed
        // English message instead of the exception text.
        if (responseError is UnknownHostException && ConnectivityReceiver.isConnected()) {
            view.showMsg("No internet connection. Please check your internet settings.")
        } else {
            // Any other failure passes the throwable's own message straight to the view.
            view.showMsg(responseError.message)
        }
    }
}
