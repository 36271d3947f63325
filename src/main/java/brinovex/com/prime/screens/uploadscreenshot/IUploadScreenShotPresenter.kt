/*
 * Contract for sending picked screenshots for a reward task as multipart parts.
 */
package brinovex.com.prime.screens.uploadscreenshot

import java.util.ArrayList

import okhttp3.MultipartBody

interface IUploadScreenShotPresenter {
    fun uploadScreenshot(deviceCode:String,taskId: Int,files: ArrayList<MultipartBody.Part>)
}
