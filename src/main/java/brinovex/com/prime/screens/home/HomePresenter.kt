/*
 * Connects the home screen to the backend. Each request method first checks ConnectivityReceiver,
 * then hands a Retrofit call built by AppController.service to iRequest along with an
 * ApiRequestTypes tag; with no connection it shows a no-internet message instead. iRequest reports
 * back through onResponseSuccess or onResponseFailure, and the tag arrives there as retype. The
 * success handler uses the tag to pick the model type to cast the body to and the view method to
 * call. The view receives every result and message, and no other state is kept between requests.
 */
package brinovex.com.prime.screens.home

import java.net.UnknownHostException
import java.util.HashMap

import retrofit2.Call
import retrofit2.Response

import brinovex.com.prime.R
import brinovex.com.prime.apipresenter.ApiResponsePresenter
import brinovex.com.prime.interfaces.IResponseInterface
import brinovex.com.prime.models.BIDStatusRes
import brinovex.com.prime.models.BleDetailsRes
import brinovex.com.prime.models.CommonResStructure
import brinovex.com.prime.models.CustomerDetailsRes
import brinovex.com.prime.models.PIDDetailRes
import brinovex.com.prime.models.SyncCommandsRes
import brinovex.com.prime.models.UpdateOrderRes
import brinovex.com.prime.models.input.BIDStatusIp
import brinovex.com.prime.models.input.SyncDataIP
import brinovex.com.prime.models.input.UpdateDataCheckIP
import brinovex.com.prime.network.ApiRequestTypes
import brinovex.com.prime.receivers.ConnectivityReceiver
import brinovex.com.prime.utils.AppController

class HomePresenter(var view: IHomeView) : IHomePresenter, IResponseInterface {

    /**
     * Built with this presenter as its IResponseInterface, so every call it runs ends in one of
     * the two onResponse methods below.
     */
    private var iRequest: ApiResponsePresenter

    init {
        iRequest = ApiResponsePresenter(this)
    }

    /**
     * The map is passed through unchanged as the request data, and the reply goes to
     * showBleDetailsRes.
     */
    override fun getBleDetails(data: HashMap<String, String>) {
        if (ConnectivityReceiver.isConnected()) {
            iRequest.callApi(
                    AppController.service.getBleDetails(data), ApiRequestTypes.GET_BLE_DETAILS)
        } else
            view.showMsg(AppController.context.getString(R.string.error_no_internet))

    }

    /**
     * onlyPending is forwarded to the service as given; the reply is cast to SyncCommandsRes.
     */
    override fun getBleCmdDetails(deviceCode: String, onlyPending: Boolean) {
        if (ConnectivityReceiver.isConnected()) {
            iRequest.callApi(
                    AppController.service.getCommands(deviceCode, onlyPending), ApiRequestTypes.GET_COMMANDS)
        } else
            view.showMsg(AppController.context.getString(R.string.error_no_internet))

    }

    override fun getLastSyncDate(deviceCode: String) {
        if (ConnectivityReceiver.isConnected()) {
            iRequest.callApi(
                    AppController.service.getLastSyncDetails(deviceCode), ApiRequestTypes.LAST_SYNC_DATE_TIME)
        } else
            view.showMsg(AppController.context.getString(R.string.error_no_internet))

    }

    /**
     * A successful reply causes no view call, because onResponseSuccess has no branch for
     * UPDATE_SYNC_PURIFIER_DATA. An HTTP error or a failure still reaches showMsg.
     */
    override fun updateSyncPurifierData(data: SyncDataIP) {
        if (ConnectivityReceiver.isConnected()) {
            iRequest.callApi(
                    AppController.service.updateSyncPurifierData(data), ApiRequestTypes.UPDATE_SYNC_PURIFIER_DATA)
        } else
            view.showMsg(AppController.context.getString(R.string.error_no_internet))

    }

    /**
     * Calls getBotStatus under the CONN_CHECK tag, so the reply is routed to showBidStatus.
     */
    override fun getBidStatus(bidStatusIp: BIDStatusIp) {
        if (ConnectivityReceiver.isConnected()) {
            iRequest.callApi(
                    AppController.service.getBotStatus(bidStatusIp), ApiRequestTypes.CONN_CHECK)
        } else
            view.showMsg(AppController.context.getString(R.string.error_no_internet))

    }

    /**
     * The reply is cast to BIDStatusRes, the same model as getBidStatus, but it is delivered to
     * showUpdatedDataCheckRes.
     */
    override fun getUpdatedDataCheck(updateDataCheckIP: UpdateDataCheckIP) {
        if (ConnectivityReceiver.isConnected()) {
            iRequest.callApi(
                    AppController.service.getUpdatedDataCheck(updateDataCheckIP), ApiRequestTypes.UPDATE_DATA_CHECK)
        } else
            view.showMsg(AppController.context.getString(R.string.error_no_internet))

    }

    /**
     * The reply is cast to UpdateOrderRes before it reaches showGeneralServiceDue.
     */
    override fun getGeneralServiceDue(deviceCode: String) {
        if (ConnectivityReceiver.isConnected()) {
            iRequest.callApi(
                    AppController.service.getGeneralService(deviceCode), ApiRequestTypes.GET_GENERAL_SERVICE)
        } else
            view.showMsg(AppController.context.getString(R.string.error_no_internet))

    }

    override fun getPidDetails(deviceCode: String) {
        if (ConnectivityReceiver.isConnected()) {
            iRequest.callApi(
                    AppController.service.getPidDetails(deviceCode), ApiRequestTypes.GET_PID_DETAILS)
        } else
            view.showMsg(AppController.context.getString(R.string.error_no_internet))

    }

    /**
     * Calls registerPetBenefits; the reply is delivered to showPetBenefitsRes as a
     * CommonResStructure.
     */
    override fun getPetBenefits(phoneNumber: String) {
        if (ConnectivityReceiver.isConnected()) {
            iRequest.callApi(
                AppController.service.registerPetBenefits(phoneNumber), ApiRequestTypes.PET_BENEFITS_REGISTRATION)
        } else
            view.showMsg(AppController.context.getString(R.string.error_no_internet))
    }

    override fun getCustomerDetails(userId: String) {
        if (ConnectivityReceiver.isConnected()) {
            iRequest.callApi(
                    AppController.service.getCustomerDetails(userId), ApiRequestTypes.CUSTOMER_DETAILS)

        } else
            view.showMsg(AppController.context.getString(R.string.error_no_internet))
    }

    // For success api response
    override fun <T> onResponseSuccess(call: Call<T>, response: Response<T>, retype: String) {
        // isSuccessful means an HTTP 2xx status; any other status skips the casts and goes to the
        // error branch.
        if (response.isSuccessful) {
            // Each cast assumes the tag matches the body type of the call that was sent. A
            // mismatched pair throws ClassCastException, and an unlisted tag does nothing.
            when (retype) {
                ApiRequestTypes.GET_BLE_DETAILS -> {
                    if ((response.body() as BleDetailsRes).status.equals("OK", true))
                        view.showBleDetailsRes((response.body() as BleDetailsRes))
                    else
                        view.showBleDetailsRes((response.body() as BleDetailsRes))
                }
                ApiRequestTypes.GET_COMMANDS -> view.showBleCmdDetailsRes((response.body() as SyncCommandsRes))
                ApiRequestTypes.CONN_CHECK -> view.showBidStatus((response.body() as BIDStatusRes))
                ApiRequestTypes.UPDATE_DATA_CHECK -> view.showUpdatedDataCheckRes((response.body() as BIDStatusRes))
                ApiRequestTypes.GET_GENERAL_SERVICE -> view.showGeneralServiceDue((response.body() as UpdateOrderRes))
                ApiRequestTypes.GET_PID_DETAILS -> view.showPidDetails((response.body() as PIDDetailRes))
                ApiRequestTypes.LAST_SYNC_DATE_TIME -> view.showLastSyncDate((response.body() as CommonResStructure))
                ApiRequestTypes.PET_BENEFITS_REGISTRATION -> view.showPetBenefitsRes((response.body() as CommonResStructure))
                ApiRequestTypes.CUSTOMER_DETAILS -> view.showCustomerDetails((response.body() as CustomerDetailsRes))
            }
        } else {
            // HTTP errors for the last-sync lookup are not shown to the user. Every other tag
            // shows the raw error body text.
            if (retype != ApiRequestTypes.LAST_SYNC_DATE_TIME) {
                view.showMsg(response.errorBody()?.string().toString())
            }
        }
    }

    // For failure response handling
    override fun <T> onResponseFailure(call: Call<T>, responseError: Throwable, retype: String) {
        // An UnknownHostException while the device still reports a connection gets the fixed
        // no-internet text. Every other failure shows the exception message, or the fallback when
        // the message is null.
        if (responseError is UnknownHostException && ConnectivityReceiver.isConnected()) { //if there is a connection but just low
            view.showMsg("No internet connection. Please check your internet settings.")
        } else {
            view.showMsg(responseError.message ?: "Unknown error occurred")
        }
    }

}
