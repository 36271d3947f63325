/*
 * Sends four device requests through one ApiResponsePresenter. Each request is gated on
 * ConnectivityReceiver.isConnected and tagged with an ApiRequestTypes value. With no connection,
 * the view gets the no-internet string and nothing is sent. onResponseSuccess uses the tag to
 * choose the type the body is cast to and the view method that receives it. CONN_CHECK and
 * UPDATE_DATA_CHECK both carry BIDStatusRes. Error statuses become messages except for the water
 * test report, and transport failures become messages in onResponseFailure.
 */
package brinovex.com.prime.screens.purifierdetails

import java.net.UnknownHostException

import retrofit2.Call
import retrofit2.Response

import brinovex.com.prime.R
import brinovex.com.prime.apipresenter.ApiResponsePresenter
import brinovex.com.prime.interfaces.IResponseInterface
import brinovex.com.prime.models.BIDStatusRes
import brinovex.com.prime.models.CustomerAppMyPlansRes
import brinovex.com.prime.models.input.BIDStatusIp
import brinovex.com.prime.models.input.CustomerWaterTestReportRes
import brinovex.com.prime.models.input.UpdateDataCheckIP
import brinovex.com.prime.network.ApiRequestTypes
import brinovex.com.prime.receivers.ConnectivityReceiver
import brinovex.com.prime.utils.AppController

class PurifierDetailsPresenter (var view: IPurifierDetailsView) :IPurifierDetailsPresenter,
    IResponseInterface {
    /**
     * One instance serves all four requests. The callbacks tell the responses apart only by the
     * tag passed with each call.
     */
    private val iRequest = ApiResponsePresenter(this)
    override fun getPidDetails(deviceCode: String) {
        if (ConnectivityReceiver.isConnected)
            iRequest.callApi(
                AppController.service.getCustomerAppPlanDetails(deviceCode),
                ApiRequestTypes.CUSTOMER_APP_MY_PLANS
            )
        else view.showMsg(AppController.context.getString(R.string.error_no_internet))
    }

    override fun getWaterTestReport(deviceCode: String) {
        if (ConnectivityReceiver.isConnected)
            iRequest.callApi(
                AppController.service.getWaterTestReport(deviceCode),
                ApiRequestTypes.WATER_TEST_REPORT
            )
        else view.showMsg(AppController.context.getString(R.string.error_no_internet))
    }

    override fun getBidStatus(bidStatusIp: BIDStatusIp) {
        if (ConnectivityReceiver.isConnected)
            // This request is tagged CONN_CHECK. onResponseSuccess maps that tag to showBidStatus.
            iRequest.callApi(
                AppController.service.getBotStatus(bidStatusIp),
                ApiRequestTypes.CONN_CHECK
            )
        else view.showMsg(AppController.context.getString(R.string.error_no_internet))
    }

    override fun getUpdatedDataCheck(updateDataCheckIP: UpdateDataCheckIP) {
        if (ConnectivityReceiver.isConnected)
            iRequest.callApi(
                AppController.service.getUpdatedDataCheck(updateDataCheckIP),
                ApiRequestTypes.UPDATE_DATA_CHECK
            )
        else view.showMsg(AppController.context.getString(R.string.error_no_internet))
    }

    override fun <T : Any?> onResponseSuccess(call: Call<T>?, response: Response<T>, retype: String) {
        if (response.isSuccessful) {
            // Each branch casts the body to the type its tag expects. A successful response whose
            // tag is none of the four is ignored.
            if (retype == ApiRequestTypes.CUSTOMER_APP_MY_PLANS) {
                val res = response.body()
                view.showPidDetails(res as CustomerAppMyPlansRes)
            } else if (retype == ApiRequestTypes.CONN_CHECK) {
                val res = response.body()
                view.showBidStatus(res as BIDStatusRes)
            } else if (retype == ApiRequestTypes.WATER_TEST_REPORT) {
                val res = response.body()
                view.showWaterTestReportRes(res as CustomerWaterTestReportRes)
            }else if (retype == ApiRequestTypes.UPDATE_DATA_CHECK) {
                val res = response.body()
                view.showUpdatedDataCheckRes(res as BIDStatusRes)
            }
        } else {
            // A failed water test report status shows nothing. Every other tag shows the error
            // body text.
            if (retype != ApiRequestTypes.WATER_TEST_REPORT) {
                // When errorBody() is null, toString() on the null result yields the text "null",
                // and that text is shown.
                view.showMsg(
                    response.errorBody()?.string().toString()
                )
            }
        }
    }

    override fun <T : Any?> onResponseFailure(
        call: Call<T>?,
        responseError: Throwable,
        retype: String
    ) {
        when {
            responseError is UnknownHostException &&
                    ConnectivityReceiver.isConnected ->
                view.showMsg("No internet connection. Please check your internet settings.")

            else -> view.showMsg(responseError.message ?: "Unknown error occurred")
        }
    }

}
