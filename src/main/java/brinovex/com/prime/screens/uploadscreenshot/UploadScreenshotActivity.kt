/*
 * Previews picked screenshots and uploads them for a reward task. The image URIs and task id
 * arrive as intent extras and are shown through BannerAdapter in a ViewPager with a page
 * indicator. The submit button compresses each image into a multipart part for
 * UploadScreenshotPresenter, which answers through showUploadRes or showMsg; both take the
 * MultiStateView out of its loading state. init sets up the list, adapter and presenter that the
 * click handlers use.
 */
package brinovex.com.prime.screens.uploadscreenshot

import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.viewpager.widget.ViewPager

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.rd.PageIndicatorView

import id.zelory.compressor.Compressor

import java.io.File
import java.util.ArrayList

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import brinovex.com.prime.R
import brinovex.com.prime.customviews.MultiStateView
import brinovex.com.prime.models.CommonResStructure
import brinovex.com.prime.screens.SessionManager
import brinovex.com.prime.screens.base.BaseActivity
import brinovex.com.prime.screens.rewardzone.RewardZoneActivity
import brinovex.com.prime.utils.toast

class UploadScreenshotActivity : BaseActivity(), View.OnClickListener,
    IUploadScreenshotView {
    lateinit var mContext: Context
    private var imagesList: ArrayList<Uri>? = null
    lateinit var mainBannerAdapter: BannerAdapter
    lateinit var sessionManager: SessionManager
    private var presenter: IUploadScreenShotPresenter? = null
    private var rewardTaskId: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState);
        // Inflates this screen into the fragment_layout container already present in the
        // activity's views.
        layoutInflater.inflate(R.layout.activity_upload_screenshot, findViewById<LinearLayout>(R.id.fragment_layout))
        init()
    }

    private fun init() {
        mContext = this
        sessionManager = SessionManager(mContext)
        // Hides the bottom navigation, app bar and toolbar title, leaving the back icon and submit
        // button as the only controls.
        findViewById<BottomNavigationView>(R.id.bottom_navigation)!!.visibility = View.GONE
        appbar?.apply {
            visibility = View.GONE
        }
        findViewById<AppCompatTextView>(R.id.menu_toolbar_title).visibility = View.GONE
        findViewById<AppCompatImageView>(R.id.iv_back).setOnClickListener(this)
        findViewById<AppCompatButton>(R.id.btn_submit).setOnClickListener(this)
        // imagesPath is read as a list of parcelable URIs and taskId as an int; without extras
        // both keep their defaults.
        if (intent.extras != null) {
            imagesList = intent.extras?.getParcelableArrayList<Uri>("imagesPath")
            rewardTaskId = intent.extras?.getInt("taskId")!!
        }
        mainBannerAdapter = BannerAdapter(mContext, R.layout.item_only_image_banner)
        findViewById<ViewPager>(R.id.images_pager).adapter = mainBannerAdapter
        // The indicator is sized to the image count, and onPageSelected below moves its selection
        // with the pager, so with two images, swiping to the second selects index 1.
        findViewById<PageIndicatorView>(R.id.pageIndicatorView).count = imagesList!!.size
        findViewById<ViewPager>(R.id.images_pager)?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            override fun onPageSelected(position: Int) {
                findViewById<PageIndicatorView>(R.id.pageIndicatorView).selection = position
            }
        })
        // The adapter is attached before it gets the list, and addList's notifyDataSetChanged then
        // makes the pager build its pages.
        mainBannerAdapter.addList(imagesList!!)
        presenter = UploadScreenshotPresenter(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_submit -> {
                uploadScreenshots(imagesList!!)
            }
            R.id.iv_back -> {
                finish()
            }
        }
    }

    private fun uploadScreenshots(imagesList:ArrayList<Uri>){
        // The loading state goes up first; the images are then compressed off the main thread, and
        // the request is sent from it once they all are. An image that cannot be read stops there.
        findViewById<MultiStateView>(R.id.multistateview).viewState = MultiStateView.VIEW_STATE_LOADING
        Thread {
            val list = ArrayList<MultipartBody.Part>()
            for (imageUri in imagesList) {
                // A null part ends the thread early: the error state is shown on the main thread,
                // and the presenter is never called.
                val filePart = prepareFilePart(imageUri)
                    ?: return@Thread runOnUiThread { showMsg("Could not read a picked screenshot") }
                list.add(filePart)
            }
            // The presenter is called on the main thread, with sessionManager.machineID as the
            // device code and rewardTaskId as the task id.
            runOnUiThread { presenter!!.uploadScreenshot(sessionManager.machineID!!, rewardTaskId,list) }
        }.start()
    }

    // Resolves a content URI to its file path; returns an empty string on failure
    private fun getRealPathFromURI(context: Context, contentUri: Uri): String? {
        // Queries the MediaStore DATA column for the URI. A null cursor, a missing column or an
        // empty result throws, lands in the catch and is treated like any other failure; finally
        // closes the cursor on every path.
        var cursor: Cursor? = null
        try {
            val proj = arrayOf(MediaStore.Images.Media.DATA)
            cursor = context.contentResolver.query(contentUri, proj, null, null, null)
            val columnIndex = cursor!!.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
            cursor!!.moveToFirst()
            return cursor!!.getString(columnIndex)
        } catch (e: Exception) {
            Log.e("TAG", "getRealPathFromURI Exception : $e")
            return ""
        } finally {
            cursor?.close()
        }
    }

    private fun prepareFilePart(fileUri: Uri): MultipartBody.Part? {

        // Each image is compressed to a new file, and that file, not the original, is uploaded. An
        // image without a file path gives no part.
        val compressedImageFile = Compressor(this).compressToFile(
            File(
                getRealPathFromURI(
                    this,
                    fileUri
                )?.takeIf { it.isNotEmpty() } ?: return null
            )
        )
        // Each part carries the compressed file under the form field "files" with that file's own
        // name, so all images share one field name.
        val requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), compressedImageFile)
        return MultipartBody.Part.createFormData(
            "files",
            compressedImageFile.name,
            requestFile
        )
    }

    override fun showUploadRes(res: CommonResStructure) {
        findViewById<MultiStateView>(R.id.multistateview).viewState = MultiStateView.VIEW_STATE_CONTENT
        // On success the body is toasted and the reward zone opens, and finish removes this screen
        // so back does not return to it. A response with success false only restores the content
        // state.
        if (res.success) {
            toast(res.body)
            startActivity(Intent(this, RewardZoneActivity::class.java))
            finish()
        }
    }

    override fun showMsg(string: String?) {
        // Used both for presenter errors and for an unreadable image; the error state replaces the
        // loading state and shows the text as given.
        findViewById<MultiStateView>(R.id.multistateview).viewState = MultiStateView.VIEW_STATE_ERROR
        findViewById<TextView>(R.id.error_textView).text = string
    }

}
