/*
 * Sends the screenshot upload through ApiResponsePresenter when the device is online and turns its
 * callbacks into calls on the view. Successful responses with a body reach showUploadRes, while
 * failures and unsuccessful or empty responses reach showMsg.
 */
package brinovex.com.prime.screens.uploadscreenshot

import java.net.UnknownHostException
import java.util.ArrayList

import okhttp3.MultipartBody

import retrofit2.Call
import retrofit2.Response

import brinovex.com.prime.R
import brinovex.com.prime.apipresenter.ApiResponsePresenter
import brinovex.com.prime.interfaces.IResponseInterface
import brinovex.com.prime.models.CommonResStructure
import brinovex.com.prime.network.ApiRequestTypes
import brinovex.com.prime.receivers.ConnectivityReceiver
import brinovex.com.prime.utils.AppController

class UploadScreenshotPresenter(var view: IUploadScreenshotView) : IUploadScreenShotPresenter,
    IResponseInterface {

    /**
     * Passing this makes ApiResponsePresenter report results to onResponseSuccess and
     * onResponseFailure below.
     */
    private val iRequest: ApiResponsePresenter = ApiResponsePresenter(this)

    override fun uploadScreenshot(
        deviceCode: String,
        taskId: Int,
        files: ArrayList<MultipartBody.Part>
    ) {
        if (ConnectivityReceiver.isConnected()) {
            iRequest.callApi(
                AppController.service.uploadScreenshot(deviceCode, taskId, files),
                ApiRequestTypes.UPLOAD_SCREENSHOT
            )
        } else {
            // Offline, no request is made, and the view gets the no-internet string resource.
            view.showMsg(AppController.context.getString(R.string.error_no_internet))
        }
    }


    override fun <T> onResponseSuccess(call: Call<T>, response: Response<T>, retype: String) {
        // A non-2xx response or an empty body reaches showMsg, with the server's error text if any.
        if (response.isSuccessful() && response.body() != null) {
            // Only UPLOAD_SCREENSHOT is handled, and its body is cast to CommonResStructure; a
            // successful response with another request type does nothing.
            when (retype) {
                ApiRequestTypes.UPLOAD_SCREENSHOT -> {
                    response.body()?.let {
                        view.showUploadRes(it as CommonResStructure)
                        return
                    }
                }

            }
        } else {
            view.showMsg(response.errorBody()?.string() ?: "The upload failed.")
        }
    }

    override fun <T> onResponseFailure(call: Call<T>, responseError: Throwable, retype: String) {
        // An unknown host while the receiver reports a connection is still shown as a connection
        // problem; other failures pass on their message, which may be null.
        if (responseError is UnknownHostException && ConnectivityReceiver.isConnected()) {
            view.showMsg("No internet connection. Please check your internet settings.")
        } else {
            view.showMsg(responseError.message)
        }
    }

}
