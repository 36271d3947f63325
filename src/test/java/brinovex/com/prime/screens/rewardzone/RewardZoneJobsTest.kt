/*
 * Drives the reward zone screen and the screenshot upload screen with Robolectric against the
 * stub, and checks what each task page shows and what an upload changes in the stub's state.
 * Before every test, signIn adds a customer to stub.customers, makes them owner of purifier
 * PRM000001 and writes a login session naming that machine, so every screen opened later starts
 * from this session. gallery() registers the Gallery provider under the media authority, and it
 * must run before an upload screen resolves its picked URIs. Task pages are read by creating a
 * holder from the pager's adapter and binding a position into it directly.
 */
package brinovex.com.prime.screens.rewardzone

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

import brinovex.com.prime.R
import brinovex.com.prime.customviews.MultiStateView
import brinovex.com.prime.screens.SessionManager
import brinovex.com.prime.screens.StubbedApp
import brinovex.com.prime.screens.uploadscreenshot.UploadScreenshotActivity
import com.saeed.infiniteflow.lib.FinitePagerContainer
import stub.backend.Customer

/** Reward zone: the tasks from the stub with their action buttons; a screenshot picked for a task is uploaded. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RewardZoneJobsTest : StubbedApp() {
    private val app get() = RuntimeEnvironment.getApplication()

    /** The phone's media store: one image (number 7), by its file path. */
    class Gallery : ContentProvider() {
        override fun onCreate() = true
        // Every query gets a one-column cursor of MediaStore.Images.Media.DATA. A row holding
        // image's path is added only when the URI's last segment is "7", so .../media/7 resolves
        // to the PNG file and .../media/8 gives an empty cursor, which the unreadable-screenshot
        // test relies on.
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
            MatrixCursor(arrayOf(MediaStore.Images.Media.DATA)).apply { if (uri.lastPathSegment == "7") addRow(arrayOf(image.path)) }
        override fun getType(uri: Uri) = "image/png"
        // Writes are not served: insert returns no URI, and delete and update report zero rows.
        override fun insert(uri: Uri, values: ContentValues?) = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
        // image is lateinit and is assigned in gallery() before the provider is built; a query for
        // image 7 made before that would throw UninitializedPropertyAccessException.
        companion object { lateinit var image: File }
    }

    @Before
    fun signIn() {
        // The customer is added to stub.customers and made owner of PRM000001 before the session
        // is written, so the session and the stub's records agree on both the user and the
        // machine.
        val customer = Customer(1, "9876543210", "Asha Rao", "asha@mail.example").apply { flag = "HOME" }
        stub.customers += customer
        stub.purifiers.getValue("PRM000001").owner = customer.userId
        SessionManager(app).apply {
            createLoginSession(customer.userId, customer.id, customer.email, customer.phone)
            setMachineID("PRM000001")
        }
    }

    private fun gallery() {
        // Writes a 40 by 40 ARGB_8888 bitmap into the cache dir as a PNG; PNG is lossless, so the
        // quality argument of 100 has no effect.
        Gallery.image = File(app.cacheDir, "shot.png").apply {
            outputStream().use { Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        Robolectric.buildContentProvider(Gallery::class.java).create("media")
    }

    /** The upload screen as the reward zone opens it, for the task and the gallery's image, submitted. */
    private fun upload(taskId: Int, image: Int): UploadScreenshotActivity {
        gallery()
        // The URI's last segment picks the gallery row: 7 yields the saved file, and any other
        // number yields an empty cursor.
        val picked = arrayListOf(Uri.parse("content://media/external/images/media/$image"))
        val intent = Intent(app, UploadScreenshotActivity::class.java).putParcelableArrayListExtra("imagesPath", picked).putExtra("taskId", taskId)
        val uploader = Robolectric.buildActivity(UploadScreenshotActivity::class.java, intent).setup().get()
        uploader.findViewById<View>(R.id.btn_submit).performClick()
        // The condition is only that loading has ended, not that the screen is finishing, so after
        // a failed upload the activity stays open and its error text can still be read.
        idleUntil { uploader.findViewById<MultiStateView>(R.id.multistateview).viewState != MultiStateView.VIEW_STATE_LOADING }
        return uploader
    }

    private fun openTasks(): RewardZoneActivity {
        val screen = Robolectric.buildActivity(RewardZoneActivity::class.java).setup().get()
        idleUntil { screen.findViewById<MultiStateView>(R.id.multistateview).viewState == MultiStateView.VIEW_STATE_CONTENT }
        return screen
    }

    /**
     * The adapter is fetched again on each call, so every call sees the adapter the pager holds at
     * that moment.
     */
    private fun RewardZoneActivity.pages() = findViewById<FinitePagerContainer>(R.id.pager_container).viewPager.adapter as RecyclerViewPagerAdapter

    @Test
    fun aPickedScreenshotIsUploadedAndTheTaskGoesToReview() {
        gallery()
        val screen = openTasks()
        assertEquals(3, screen.pages().itemCount)
        // A holder created with a bare FrameLayout as parent, then bound to position 0, lets the
        // test read the first task without any layout or scrolling.
        val page = screen.pages().onCreateViewHolder(FrameLayout(screen), 0)
        screen.pages().onBindViewHolder(page, 0)
        assertEquals("Rate the app", page.itemView.findViewById<TextView>(R.id.tv_task).text.toString())
        page.itemView.findViewById<View>(R.id.btn_upload_screenshot).performClick()

        // The upload button starts a picker for a result. The test answers it directly with
        // RESULT_OK and an intent_path list holding gallery image 7, and the reward zone must then
        // start UploadScreenshotActivity.
        val picker = shadowOf(screen).nextStartedActivityForResult.intent
        val picked = arrayListOf(Uri.parse("content://media/external/images/media/7"))
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, Intent().putParcelableArrayListExtra("intent_path", picked))
        val upload = shadowOf(screen).nextStartedActivity
        assertEquals(UploadScreenshotActivity::class.java.name, upload.component!!.className)
        // The intent the reward zone started is launched unchanged, so its extras reach the upload
        // screen exactly as the reward zone set them.
        val uploader = Robolectric.buildActivity(UploadScreenshotActivity::class.java, upload).setup().get()
        uploader.findViewById<View>(R.id.btn_submit).performClick()
        idleUntil { uploader.isFinishing }
        // tasks is keyed by task id: id 1 is the task on page 0 and the id in the addImage path,
        // and after the upload it must have moved to IN_REVIEW.
        assertEquals("IN_REVIEW", stub.purifiers.getValue("PRM000001").tasks[1])
        assertTrue(stub.log.contains("POST /customer/reward/task/addImage/PRM000001/1 -> 200"))
    }

    @Test
    fun aScreenshotTheGalleryCannotFindIsReportedAndNotSent() {
        val uploader = upload(1, 8)
        // Image 8 has no gallery row, so its path cannot be read; the error must show, and no
        // addImage request may appear in the log.
        assertEquals("Could not read a picked screenshot", uploader.text(R.id.error_textView))
        assertTrue(stub.log.none { it.contains("addImage") })
    }

    @Test
    fun aRefusedUploadShowsTheServersAnswer() {
        // The stub does not know task 9, and the screen must show the server's refusal text word
        // for word.
        assertEquals("unknown task 9", upload(9, 7).text(R.id.error_textView))
    }

    @Test
    fun eachTaskShowsItsOwnActionButtonsWhenItsPageIsRecycled() {
        val screen = openTasks()
        val page = screen.pages().onCreateViewHolder(FrameLayout(screen), 0)
        fun shown(id: Int) = page.itemView.findViewById<View>(id).visibility == View.VISIBLE
        screen.pages().onBindViewHolder(page, 0)
        assertTrue(shown(R.id.iv_playstore))
        page.itemView.findViewById<View>(R.id.iv_playstore).performClick()
        assertEquals("https://www.example.com/rate", shadowOf(screen).nextStartedActivity.dataString)
        // Rebinding the same holder at position 1 must show WhatsApp and hide the Play Store icon,
        // so binding has to set each icon's visibility, not only turn icons on.
        screen.pages().onBindViewHolder(page, 1)
        assertEquals(listOf(true, false), listOf(shown(R.id.iv_whatsapp), shown(R.id.iv_playstore)))
    }

    @Test
    fun aTaskUnderReviewCannotBeUploadedAgain() {
        // Page position 1 shows task id 2, so marking tasks[2] before the screen loads makes that
        // page arrive already under review.
        stub.purifiers.getValue("PRM000001").tasks[2] = "IN_REVIEW"
        val screen = openTasks()
        val page = screen.pages().onCreateViewHolder(FrameLayout(screen), 0)
        screen.pages().onBindViewHolder(page, 1)
        assertEquals("IN_REVIEW", page.itemView.findViewById<TextView>(R.id.tv_status).text.toString())
        assertEquals(false, page.itemView.findViewById<View>(R.id.btn_upload_screenshot).isEnabled)
    }
}
