/*
 * Sends the support screen's four network requests through ApiResponsePresenter and routes each
 * reply back to the view by its ApiRequestTypes tag. Each request first checks connectivity. When
 * offline, it skips the call and passes the no-internet string to showMsg. Replies arrive in
 * onResponseSuccess, which casts the body to the model for that tag. A 2xx body goes to the
 * matching show method, a 403 on contacts or refresh goes to its token callback, and other codes
 * go to showMsg as text. Transport errors arrive in onResponseFailure.
 */
package brinovex.com.prime.screens.support

import java.net.UnknownHostException

import retrofit2.Call
import retrofit2.Response

import brinovex.com.prime.R
import brinovex.com.prime.apipresenter.ApiResponsePresenter
import brinovex.com.prime.interfaces.IResponseInterface
import brinovex.com.prime.models.BookIssueRes
import brinovex.com.prime.models.CommonResStructure
import brinovex.com.prime.models.ServiceContactsRes
import brinovex.com.prime.models.input.RefreshTokenIp
import brinovex.com.prime.network.ApiRequestTypes
import brinovex.com.prime.receivers.ConnectivityReceiver
import brinovex.com.prime.utils.AppController
import brinovex.com.prime.utils.CommonUtils

class SupportPresenter(var view: ISupportView, var mContext: SupportActivity) :
    ISupportPresenter, IResponseInterface {

    /**
     * The presenter passes itself as the response interface, so results return to the two
     * callbacks below, and the tag given with each call selects the branch.
     */
    private val iRequest = ApiResponsePresenter(this)

    override fun getPermissionsCheck(deviceId: String, customerId: String) {
        if (ConnectivityReceiver.isConnected()) {
            iRequest.callApi(
                AppController.service.getNotificationPer(deviceId, customerId),
                ApiRequestTypes.NOTIFICATION_PERMISSION
            )
        } else {
            view.showMsg(AppController.context.getString(R.string.error_no_internet))
        }
    }

    override fun getNotificationPopUp(deviceId: String, customerId: String) {
        if (ConnectivityReceiver.isConnected()) {
            iRequest.callApi(
                AppController.service.getNotificationPopUp(deviceId, customerId),
                ApiRequestTypes.NOTIFICATION_POPUP
            )
        } else {
            view.showMsg(AppController.context.getString(R.string.error_no_internet))
        }
    }


    override fun getServiceContacts() {
        if (ConnectivityReceiver.isConnected()) {

            iRequest.callApi(
                AppController.service.getServiceContacts(), ApiRequestTypes.SERVICE_CONTACTS
            )
        } else {
            view.showMsg(AppController.context.getString(R.string.error_no_internet))
        }
    }

    override fun getRefreshedToken() {
        if (ConnectivityReceiver.isConnected()) {
            // The request body pairs the stored refresh token with the stored customer id.
            iRequest.callApi(
                AppController.service
                    .refreshAuthToken(
                        RefreshTokenIp(
                            CommonUtils.getRefreshToken(),
                            CommonUtils.getCustomerId()
                        )
                    ), ApiRequestTypes.REFRESH_AUTH_TOKEN
            )
        } else {
            view.showMsg(AppController.context.getString(R.string.error_no_internet))
        }

    }


    /**
     * Each cast relies on the tag matching the call's model; a 2xx reply with no body fails at the
     * cast, because a null cannot be cast to a non-null type.
     */
    override fun <T> onResponseSuccess(call: Call<T>?, response: Response<T>, retype: String) {
        if (response.isSuccessful) {

            if (retype == ApiRequestTypes.NOTIFICATION_PERMISSION) {
                // Both branches hand over the same body, so the view gets it whether or not
                // success is set and checks success itself.
                if ((response.body() as BookIssueRes).success) {
                    view.showPermission(response.body() as BookIssueRes)

                } else {

                    view.showPermission(response.body() as BookIssueRes)

                }

            } else if (retype == ApiRequestTypes.NOTIFICATION_POPUP) {
                if ((response.body() as BookIssueRes).success) {
                    view.showPopUp(response.body() as BookIssueRes)

                } else {

                    view.showPopUp(response.body() as BookIssueRes)

                }

            } else if (retype == ApiRequestTypes.SERVICE_CONTACTS) {

                view.showServiceContactsRes(response.body() as ServiceContactsRes)

            } else if (retype == ApiRequestTypes.REFRESH_AUTH_TOKEN) {

                view.showRefreshTokenRes(response.body() as CommonResStructure)

            }
        } else if (response.code() == 403) {
            // A 403 on the permission or popup request matches neither tag, so the view gets no
            // callback and its state is left as it was.
            if (retype == ApiRequestTypes.SERVICE_CONTACTS) {

                view.showTokenRes()

            } else if (retype == ApiRequestTypes.REFRESH_AUTH_TOKEN) {

                view.showRefTokenRes()

            }
        } else {
            // Any other error code reaches the view as that code, such as "500".
            view.showMsg("${response.code()}")
        }
    }

    override fun <T> onResponseFailure(call: Call<T>?, responseError: Throwable, retype: String) {
        // A host lookup failure while the device reports a connection gets a fixed no-internet
        // text; any other error passes its own message, which may be null.
        if (responseError is UnknownHostException && ConnectivityReceiver.isConnected()) {
            view.showMsg("No internet connection. Please check your internet settings.")
        } else {
            view.showMsg(responseError.message)
        }
    }



}
