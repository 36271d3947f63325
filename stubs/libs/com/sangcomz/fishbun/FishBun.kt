// Stand-in for the FishBun image picker's FishBun builder (not served by the registries here):
// only the members this app calls. Every option is accepted and ignored; starting opens the
// stand-in PickerActivity, which returns no images.
package com.sangcomz.fishbun

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import androidx.activity.result.ActivityResultLauncher
import com.sangcomz.fishbun.adapter.image.impl.GlideAdapter
import com.sangcomz.fishbun.ui.PickerActivity

class FishBun private constructor(private val activity: Activity) {

    /**
     * Each option setter here ignores its argument and returns the same builder, unlike FishBun,
     * whose builder stores options such as the maximum selection count to configure the picker it
     * opens.
     */
    fun setImageAdapter(imageAdapter: GlideAdapter): FishBun = this

    fun setMaxCount(count: Int): FishBun = this

    fun setPickerSpanCount(spanCount: Int): FishBun = this

    fun setActionBarColor(actionBarColor: Int, statusBarColor: Int, isStatusBarLight: Boolean): FishBun = this

    fun setActionBarTitleColor(color: Int): FishBun = this

    fun setAlbumSpanCount(portraitSpanCount: Int, landscapeSpanCount: Int): FishBun = this

    fun setButtonInAlbumActivity(isButton: Boolean): FishBun = this

    fun hasCameraInPickerPage(hasCamera: Boolean): FishBun = this

    fun exceptMimeType(mimeTypes: ArrayList<MimeType>): FishBun = this

    fun setReachLimitAutomaticClose(isAutomaticClose: Boolean): FishBun = this

    fun setHomeAsUpIndicatorDrawable(drawable: Drawable?): FishBun = this

    fun setAllViewTitle(title: String): FishBun = this

    fun setActionBarTitle(title: String): FishBun = this

    fun textOnImagesSelectionLimitReached(text: String): FishBun = this

    fun textOnNothingSelected(text: String): FishBun = this

    fun setSelectedImages(selectedImages: ArrayList<Uri>): FishBun = this

    fun startAlbumWithActivityResultCallback(launcher: ActivityResultLauncher<Intent>) {
        launcher.launch(Intent(activity, PickerActivity::class.java))
    }

    companion object {
        @JvmStatic
        fun with(activity: Activity): FishBun = FishBun(activity)
    }
}
