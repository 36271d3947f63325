/*
 * Runs the refer-and-earn screen's network calls and passes their results to an IReferandearnView.
 * Each request method first checks ConnectivityReceiver.isConnected(). When that is false, it
 * shows the no-internet string and makes no call. Otherwise it hands a service call and an
 * ApiRequestTypes tag to the shared ApiResponsePresenter. onResponseSuccess later matches that tag
 * to pick the view method that gets the cast body. Failures reach onResponseFailure, which turns
 * the throwable into a message on the view.
 */
package brinovex.com.prime.screens.referafriend

import android.content.Context
import java.io.File
import java.io.FileOutputStream
import java.net.UnknownHostException
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Response
import brinovex.com.prime.R
import brinovex.com.prime.apipresenter.ApiResponsePresenter
import brinovex.com.prime.interfaces.IResponseInterface
import brinovex.com.prime.models.CitiesRes
import brinovex.com.prime.models.CommonResStructure
import brinovex.com.prime.models.ReferralCampaignBannerRes
import brinovex.com.prime.models.ReferralListRes
import brinovex.com.prime.models.input.ReferFriendIP
import brinovex.com.prime.network.ApiRequestTypes
import brinovex.com.prime.receivers.ConnectivityReceiver
import brinovex.com.prime.utils.AppController

class ReferandearnPresenter : IReferandearnPresenter, IResponseInterface {
    /**
     * Receives every result and error message this presenter produces. It is set once in the
     * constructor.
     */
    var view: IReferandearnView

    /**
     * One request helper is shared by all calls, so every response comes back through the same two
     * callbacks, distinguished only by the tag string.
     */
    private var iRequest: ApiResponsePresenter


    constructor(view: IReferandearnView) {
        this.view = view
        // The helper is given this presenter as its IResponseInterface, which is how responses get
        // back to onResponseSuccess and onResponseFailure.
        iRequest = ApiResponsePresenter(this)
    }


    override fun getCities() {
        if (ConnectivityReceiver.isConnected()) {
            iRequest.callApi(
                AppController.service.getCities(),
                ApiRequestTypes.CITIES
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
     * status is passed unchanged to getReferralsList, and the result comes back tagged
     * GET_REFERRAL_LIST.
     */
    override fun getReferralAmountEarnings(phno: String,status:String) {
        if (ConnectivityReceiver.isConnected()) {
            iRequest.callApi(
                AppController.service.getReferralsList(phno, status),
                ApiRequestTypes.GET_REFERRAL_LIST
            )
        } else {
            view.showMsg(AppController.context.getString(R.string.error_no_internet))
        }
    }

    override fun referAndEarn(data: ReferFriendIP) {
        if (ConnectivityReceiver.isConnected()) {
            iRequest.callApi(
                AppController.service.referAndEarn(data),
                ApiRequestTypes.REFER_REQUEST
            )
        } else {
            view.showMsg(AppController.context.getString(R.string.error_no_internet))
        }
    }



    /**
     * The bytes are written to a cache file first because the multipart body here is built from a
     * File, not from the array.
     */
    override fun uploadGzippedDataToServer(context: Context, gzippedData: ByteArray) {
        if (ConnectivityReceiver.isConnected()) {
            // createTempFile adds a unique middle part to the "gzipped_data" prefix and ".gz"
            // suffix, so repeated uploads do not overwrite each other; that generated name is also
            // the filename sent to the server.
            val tempFile = File.createTempFile("gzipped_data", ".gz", context.cacheDir)
            val outputStream = FileOutputStream(tempFile)
            outputStream.write(gzippedData)
            // The stream is closed before the request body is built, so the file holds all bytes
            // by the time it is read for sending.
            outputStream.close()
            val requestBody = RequestBody.create(MediaType.parse("application/gzip"), tempFile)
            // The server receives the data under the form field name "file".
            val multipartBody = MultipartBody.Part.createFormData("file", tempFile.name, requestBody)
            iRequest.callApi(
                AppController.service.uploadGzippedData(multipartBody),
                ApiRequestTypes.UPLOAD_SCREENSHOT
            )
        } else {
            view.showMsg(AppController.context.getString(R.string.error_no_internet))
        }
    }

    /**
     * Copies a file from the app's internal files directory to its app-specific external files
     * directory under the same name, returning the copy. Any exception, such as a missing source
     * file, is printed and yields null instead of being thrown.
     */
    fun copyFileToExternalStorage(context: Context, fileName: String): File? {
        try {
            val internalFile = File(context.filesDir, fileName)
            val externalDir = context.getExternalFilesDir(null)
            val externalFile = File(externalDir, fileName)
            // Passing true replaces an existing target; without it, copyTo throws if the file
            // already exists.
            internalFile.copyTo(externalFile, true)
            return externalFile
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }


    override fun getCampaignBanner() {
        if (ConnectivityReceiver.isConnected()) {
            iRequest.callApi(
                AppController.service.getReferralCampaignAppBanner("REFERRAL"),
                ApiRequestTypes.REFERRAL_APP_BANNER
            )
        } else {
            view.showMsg(AppController.context.getString(R.string.error_no_internet))
        }
    }



    override fun <T> onResponseSuccess(call: Call<T>?, response: Response<T>, retype: String) {

        // A 2xx response reaches the view with its body cast to the model matching retype, so a
        // null body or a mismatched tag fails the cast; any other status reaches it as that code,
        // such as "400".
        if (!response.isSuccessful) {
            view.showMsg("${response.code()}")
        } else {
            // A successful response whose tag matches none of these branches leads to no view call
            // at all.
            if (retype == ApiRequestTypes.CITIES) {
                view.showCities(response.body() as CitiesRes)
            }
            else if (retype == ApiRequestTypes.GET_REFERRAL_CODE) {
                // GET_REFERRAL_CODE and REFER_REQUEST share the CommonResStructure model but go to
                // different view methods, so the tag, not the body type, decides the route.
                view.referralCode(response.body() as CommonResStructure)
            }
            else if (retype == ApiRequestTypes.GET_REFERRAL_LIST) {
                view.getReferralList(response.body() as ReferralListRes)
            }
            else if (retype == ApiRequestTypes.REFER_REQUEST) {
                view.showReferralRes(response.body() as CommonResStructure)
            }
            else if (retype == ApiRequestTypes.REFERRAL_APP_BANNER) {
                view.getCampaignBannerRes(response.body() as ReferralCampaignBannerRes)
            }
        }
    }

    override fun <T> onResponseFailure(call: Call<T>?, responseError: Throwable, retype: String) {
        when (responseError) {
            is UnknownHostException -> {
                // An unknown host while the device reports a connection gets the fixed no-internet
                // text; while offline, the exception's own message is shown.
                if (ConnectivityReceiver.isConnected())
                    view.showMsg("No internet connection. Please check your internet settings.")
                else
                    view.showMsg(responseError.message)
            }
            else -> {
                view.showMsg(responseError.message)
            }
        }
    }


}
