/*
 * Callbacks a presenter uses to report an upload result or an error message.
 */
package brinovex.com.prime.screens.uploadscreenshot

import brinovex.com.prime.models.CommonResStructure

interface IUploadScreenshotView {
    fun showUploadRes(res: CommonResStructure)
    fun showMsg(string: String?)
}
