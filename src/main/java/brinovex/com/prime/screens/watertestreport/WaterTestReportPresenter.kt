/*
 * Fetches a device's water test report and passes the outcome to the view. getWaterTestReport
 * checks connectivity, then hands the service call to an ApiResponsePresenter tagged with
 * WATER_TEST_REPORT. That presenter reports back through onResponseSuccess or onResponseFailure,
 * which turn the result into either showWaterTestReportRes or a showMsg text.
 */
package brinovex.com.prime.screens.watertestreport

import java.net.UnknownHostException

import retrofit2.Call
import retrofit2.Response

import brinovex.com.prime.R
import brinovex.com.prime.apipresenter.ApiResponsePresenter
import brinovex.com.prime.interfaces.IResponseInterface
import brinovex.com.prime.models.input.CustomerWaterTestReportRes
import brinovex.com.prime.network.ApiRequestTypes
import brinovex.com.prime.receivers.ConnectivityReceiver
import brinovex.com.prime.utils.AppController

class WaterTestReportPresenter(view: IWaterTestReportView) : IWaterTestReportPresenter,
    IResponseInterface {
    var view: IWaterTestReportView
    private var iRequest: ApiResponsePresenter

    init {
        this.view = view
        // Passing this as the callback is what routes the API results back into the two onResponse
        // methods below.
        iRequest = ApiResponsePresenter(this)
    }


    override fun getWaterTestReport(deviceCode: String) {
        if (ConnectivityReceiver.isConnected()) {
            iRequest.callApi(
                  AppController.service.getWaterTestReport(deviceCode), ApiRequestTypes.WATER_TEST_REPORT
            )
        } else {
            view.showMsg(AppController.context.getString(R.string.error_no_internet))
        }
    }

    override fun <T> onResponseSuccess(call: Call<T>?, response: Response<T>, retype: String) {
        if (response.isSuccessful) {
            // The tag tells which request answered; a successful response carrying any other tag
            // is ignored.
            if (retype == ApiRequestTypes.WATER_TEST_REPORT) view.showWaterTestReportRes(
                response.body() as CustomerWaterTestReportRes)
        } else {
            // When there is no error body, the message shown is the text null.
            view.showMsg(response.errorBody()?.string().toString())
        }
    }

    override fun <T> onResponseFailure(call: Call<T>?, responseError: Throwable, retype: String) {
        // Unknown host while the device reports a connection
        if (responseError is UnknownHostException && ConnectivityReceiver.isConnected()) {
            view.showMsg("No internet connection. Please check your internet settings.")
        } else {
            view.showMsg(responseError.message ?: "Unknown error occurred")
        }
    }
}
