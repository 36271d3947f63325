/*
 * Connects the dashboard screen to the backend. Each request method checks connectivity, then
 * hands a service call and a request-type tag to an ApiResponsePresenter built around this object.
 * That presenter calls back onResponseSuccess or onResponseFailure with the same tag. The tag
 * alone decides which view method gets the result, so a request and its handler are paired only
 * through the ApiRequestTypes constants. Offline calls never reach the network and show the
 * no-internet string instead, and every result or error goes to the single IDashBoardView given at
 * construction.
 */
package brinovex.com.prime.screens.dashboard

import java.net.UnknownHostException

import retrofit2.Call
import retrofit2.Response

import brinovex.com.prime.R
import brinovex.com.prime.apipresenter.ApiResponsePresenter
import brinovex.com.prime.interfaces.IResponseInterface
import brinovex.com.prime.models.BIDStatusRes
import brinovex.com.prime.models.BleDetailsRes
import brinovex.com.prime.models.CommonResStructure
import brinovex.com.prime.models.CustomerAppAlertRes
import brinovex.com.prime.models.CustomerAppMyPlansRes
import brinovex.com.prime.models.CustomerDetailsRes
import brinovex.com.prime.models.CustomerHomeBannerRes
import brinovex.com.prime.models.PurifierHealthRes
import brinovex.com.prime.models.input.BIDStatusIp
import brinovex.com.prime.models.input.CustomerWaterTestReportRes
import brinovex.com.prime.models.input.UpdateDataCheckIP
import brinovex.com.prime.network.ApiRequestTypes
import brinovex.com.prime.receivers.ConnectivityReceiver
import brinovex.com.prime.utils.AppController

class DashBoardPresenter : IDashBoardPresenter, IResponseInterface {
    /**
     * Runs every API call and reports its outcome to this presenter's IResponseInterface methods,
     * along with the tag that was passed to callApi.
     */
    private var iRequest: ApiResponsePresenter
    /**
     * Gets every result and message; it is this presenter's only output.
     */
    var view: IDashBoardView

    constructor(view: IDashBoardView) {
        this.view = view
        // Passing this makes the presenter the callback target for every request sent through
        // iRequest.
        iRequest = ApiResponsePresenter(this)
    }

    /**
     * Sends the key-value map to the BLE details endpoint; a success reaches showBleDetailsRes
     * through the GET_BLE_DETAILS tag.
     */
    override fun getBleDetails(data: HashMap<String, String>) {
        if (ConnectivityReceiver.isConnected()) {
            iRequest.callApi(
                AppController.service.getBleDetails(data),
                ApiRequestTypes.GET_BLE_DETAILS
            )
        } else {
            // When offline, no request is made and the no-internet string resource is shown
            // instead; every request method below uses this same check.
            view.showMsg(AppController.context.getString(R.string.error_no_internet))
        }
    }

    /**
     * The bot status call is tagged CONN_CHECK, and that tag is what routes its success to
     * showBidStatus.
     */
    override fun getBidStatus(bidStatusIp: BIDStatusIp) {
        if (ConnectivityReceiver.isConnected()) {
            iRequest.callApi(
                AppController.service.getBotStatus(bidStatusIp),
                ApiRequestTypes.CONN_CHECK
            )
        } else {
            view.showMsg(AppController.context.getString(R.string.error_no_internet))
        }
    }

    override fun getCustomerDetails(userId: String) {
        if (ConnectivityReceiver.isConnected()) {
            iRequest.callApi(
                AppController.service.getCustomerDetails(userId),
                ApiRequestTypes.CUSTOMER_DETAILS
            )
        } else {
            view.showMsg(AppController.context.getString(R.string.error_no_internet))
        }
    }

    override fun getCustomerAppAlert(deviceCode: String) {
        if (ConnectivityReceiver.isConnected()) {
            iRequest.callApi(
                AppController.service.getCustomerAppAlert(deviceCode),
                ApiRequestTypes.CUSTOMER_APP_ALERT
            )
        } else {
            view.showMsg(AppController.context.getString(R.string.error_no_internet))
        }
    }

    /**
     * Always asks for the banners of the fixed placement "HOME"; no argument can select another
     * one.
     */
    override fun getCustomerAppBanner() {
        if (ConnectivityReceiver.isConnected()) {
            iRequest.callApi(
                AppController.service.getCustomerAppBanner("HOME"),
                ApiRequestTypes.CUSTOMER_APP_BANNER
            )
        } else {
            view.showMsg(AppController.context.getString(R.string.error_no_internet))
        }
    }

    override fun getCustomerPlanDetails(deviceCode: String) {
        if (ConnectivityReceiver.isConnected()) {
            iRequest.callApi(
                AppController.service.getCustomerAppPlanDetails(deviceCode),
                ApiRequestTypes.CUSTOMER_APP_MY_PLANS
            )
        } else {
            view.showMsg(AppController.context.getString(R.string.error_no_internet))
        }
    }

    override fun getWaterTestReport(deviceCode: String) {
        if (ConnectivityReceiver.isConnected()) {
            iRequest.callApi(
                AppController.service.getWaterTestReport(deviceCode),
                ApiRequestTypes.WATER_TEST_REPORT
            )
        } else {
            view.showMsg(AppController.context.getString(R.string.error_no_internet))
        }
    }

    override fun getPurifierHealth(deviceCode: String) {
        if (ConnectivityReceiver.isConnected()) {
            iRequest.callApi(
                AppController.service.getPurifierHealth(deviceCode),
                ApiRequestTypes.PURIFIER_HEALTH
            )
        } else {
            view.showMsg(AppController.context.getString(R.string.error_no_internet))
        }
    }

    /**
     * A success is delivered as a BIDStatusRes to showUpdatedDataCheckRes, the same body type the
     * bid status call uses.
     */
    override fun getUpdatedDataCheck(updateDataCheckIP: UpdateDataCheckIP) {
        if (ConnectivityReceiver.isConnected()) {
            iRequest.callApi(
                AppController.service.getUpdatedDataCheck(updateDataCheckIP),
                ApiRequestTypes.UPDATE_DATA_CHECK
            )
        } else {
            view.showMsg(AppController.context.getString(R.string.error_no_internet))
        }
    }

    override fun getReferralCode(phno: String) {
        if (ConnectivityReceiver.isConnected()) {
            iRequest.callApi(
                AppController.service.getReferralCode(phno),
                ApiRequestTypes.GET_REFERRAL_CODE
            )
        } else {
            view.showMsg(AppController.context.getString(R.string.error_no_internet))
        }
    }

    /**
     * Routes a completed HTTP exchange by the tag it was sent with.
     */
    override fun <T : Any?> onResponseSuccess(
        call: Call<T>?,
        response: Response<T>,
        retype: String
    ) {
        // Only 2xx responses reach this dispatch. Each branch casts the body to the type its view
        // method takes, so a service call and its tag must agree on that type. A tag that is not
        // listed here is ignored.
        if (response.isSuccessful) {
            when {
                retype.equals(ApiRequestTypes.GET_BLE_DETAILS) -> {
                    view.showBleDetailsRes(response.body() as BleDetailsRes)
                }

                retype.equals(ApiRequestTypes.CONN_CHECK) -> {
                    view.showBidStatus(response.body() as BIDStatusRes)
                }

                retype.equals(ApiRequestTypes.CUSTOMER_DETAILS) -> {
                    view.showCustomerDetails(response.body() as CustomerDetailsRes)
                }

                retype.equals(ApiRequestTypes.CUSTOMER_APP_ALERT) -> {
                    view.showCustomerAppAlert(response.body() as CustomerAppAlertRes)
                }

                retype.equals(ApiRequestTypes.CUSTOMER_APP_BANNER) -> {
                    view.showCustomerAppBanner(response.body() as CustomerHomeBannerRes)
                }

                retype.equals(ApiRequestTypes.CUSTOMER_APP_MY_PLANS) -> {
                    view.showCustomerAppMyPlansRes(response.body() as CustomerAppMyPlansRes)
                }

                retype.equals(ApiRequestTypes.WATER_TEST_REPORT) -> {
                    view.showWaterTestReportRes(response.body() as CustomerWaterTestReportRes)
                }

                retype.equals(ApiRequestTypes.PURIFIER_HEALTH) -> {
                    view.showPurifierHealthRes(response.body() as PurifierHealthRes)
                }

                retype.equals(ApiRequestTypes.UPDATE_DATA_CHECK) -> {
                    view.showUpdatedDataCheckRes(response.body() as BIDStatusRes)
                }

                retype.equals(ApiRequestTypes.GET_REFERRAL_CODE) -> {
                    view.referralCode(response.body() as CommonResStructure)
                }
            }
        } else {
            // For an error status, the five tags below (plans, water test report, purifier health,
            // banner, alert) end without any message. Every other tag shows the raw error body
            // text; for example, a 400 on CUSTOMER_DETAILS shows whatever text the server sent
            // back.
            if (!retype.equals(ApiRequestTypes.CUSTOMER_APP_MY_PLANS)
                && !retype.equals(ApiRequestTypes.WATER_TEST_REPORT)
                && !retype.equals(ApiRequestTypes.PURIFIER_HEALTH)
                && !retype.equals(ApiRequestTypes.CUSTOMER_APP_BANNER)
                && !retype.equals(ApiRequestTypes.CUSTOMER_APP_ALERT)
            ) {
                view.showMsg(response.errorBody()?.string().toString())
            }
        }
    }

    override fun <T : Any?> onResponseFailure(
        call: Call<T>?,
        responseError: Throwable,
        retype: String
    ) {
        // Handles transport failures, not HTTP statuses. A host-lookup failure while the receiver
        // still reports a connection gets a fixed no-internet text. Any other throwable shows its
        // message, or a generic fallback when the message is null.
        if (responseError is UnknownHostException && ConnectivityReceiver.isConnected()) {
            // Show message for no connectivity
            view.showMsg("No internet connection. Please check your internet settings.")
        } else {
            view.showMsg(responseError.message ?: "Unknown error occurred")
        }
    }
}
