/*
 * Shows the reward zone screen: after a login check it asks RewardTasksPresenter for this
 * machine's reward tasks, and the presenter answers through showRewardTasks or showMsg, which
 * switch the MultiStateView between loading, content, empty and error states. A successful list
 * fills a paged carousel with a matching page indicator, and a fixed five-step guide is drawn
 * below it as a vertical timeline. When a carousel item reports an upload-screenshot click, the
 * task id goes into rewardTaskId and an image picker opens. Its result callback reads that id and
 * the chosen Uris in path and hands both to UploadScreenshotActivity.
 */
package brinovex.com.prime.screens.rewardzone

import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.util.Base64
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.facebook.FacebookSdk
import com.facebook.share.model.ShareHashtag
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.rd.PageIndicatorView
import com.saeed.infiniteflow.lib.FinitePagerContainer
import com.sangcomz.fishbun.FishBun
import com.sangcomz.fishbun.MimeType
import com.sangcomz.fishbun.adapter.image.impl.GlideAdapter

import java.security.MessageDigest

import brinovex.com.prime.R
import brinovex.com.prime.common.Constants
import brinovex.com.prime.customviews.MultiStateView
import brinovex.com.prime.eventTracking.EventTracker
import brinovex.com.prime.interfaces.IAdapterClickListener
import brinovex.com.prime.models.RewardsRes
import brinovex.com.prime.models.input.Steps
import brinovex.com.prime.screens.SessionManager
import brinovex.com.prime.screens.base.BaseActivity
import brinovex.com.prime.screens.detailticketview.Orientation
import brinovex.com.prime.screens.detailticketview.TimeLineAttributes
import brinovex.com.prime.screens.uploadscreenshot.UploadScreenshotActivity
import brinovex.com.prime.utils.dpToPx
import brinovex.com.prime.utils.getColorCompat

/**
 * Acts as the view for RewardTasksPresenter, the click handler for its own widgets and the
 * item-click listener for the carousel adapter.
 */
class RewardZoneActivity : BaseActivity(), View.OnClickListener, IAdapterClickListener,
    IRewardTasksView {

    lateinit var mContext: Context
    lateinit var session: SessionManager
    private lateinit var mAttributes: TimeLineAttributes
    lateinit var steps: ArrayList<Steps>
    /**
     * Image Uris from the last picker result; passed back to the picker as preselected images, so
     * a reopened picker starts from the previous choice.
     */
    var path: ArrayList<Uri> = arrayListOf()
    private var iRewardTasksPresenter: IRewardTasksPresenter? = null
    /**
     * Id of the task whose upload button was tapped last; written in adapterOnclick before the
     * picker opens and read when the picker returns.
     */
    var rewardTaskId: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val inflater = this.layoutInflater
        // The screen layout is added as a child of the fragment_layout container instead of
        // replacing the whole content view.
        inflater.inflate(
            R.layout.activity_reward_zone,
            findViewById<LinearLayout>(R.id.fragment_layout)
        )
        mContext = this
        session = SessionManager(mContext)

        // Without a session the activity hands off to checkLogin, closes itself and returns before
        // the presenter and views are set up.
        if (!session.isLoggedIn()) {
            session.checkLogin()
            finish()
            return
        }

        // Must come before init, because init starts the first fetch through iRewardTasksPresenter
        // and the safe call would skip it while the field is still null.
        iRewardTasksPresenter = RewardTasksPresenter(this)
        init();

        /*Initialized EventTracking */
        EventTracker.initialize(applicationContext)
        // Read with a safe call in showRewardTasks, so a null tracker only drops the page-loaded
        // event.
        eventTracker = EventTracker.instance

    }

    /**
     * Computes a SHA digest of each signing certificate of this package and logs it
     * Base64-encoded; any exception is swallowed.
     */
    private fun hashkey() {
        try { // getting application package name, as defined in manifest
            val packageName: String = context.getPackageName()

            // Retriving package info
            val packageInfo: PackageInfo = context.getPackageManager()
                .getPackageInfo(
                    packageName,
                    PackageManager.GET_SIGNATURES
                )

            for (signature in packageInfo.signatures) {
                val md: MessageDigest = MessageDigest.getInstance("SHA")
                md.update(signature.toByteArray())
                Log.d("Key hash ", Base64.encodeToString(md.digest(), Base64.DEFAULT))
            }
        } catch (e: Exception) {
        }


    }

    /**
     * Hides the navigation bar, app bar and toolbar title, registers this activity as click
     * listener, starts the first load and builds the steps guide.
     */
    private fun init() {
        val navigationView: BottomNavigationView = findViewById(R.id.bottom_navigation)
        navigationView.visibility = View.GONE

        appbar?.visibility = View.GONE

        val title: AppCompatTextView = findViewById(R.id.menu_toolbar_title)
        title.visibility = View.GONE

        val iv_back: AppCompatImageView = findViewById(R.id.iv_back)
        iv_back.setOnClickListener(this)

        // These social and offer views get this activity as listener, but onClick has no branch
        // for their ids, so their clicks end without effect.
        val ll_fb: LinearLayout = findViewById(R.id.ll_fb)
        ll_fb.setOnClickListener(this)
        val ll_google: LinearLayout = findViewById(R.id.ll_google)
        ll_google.setOnClickListener(this)
        val ll_play_store: LinearLayout = findViewById(R.id.ll_play_store)
        ll_play_store.setOnClickListener(this)
        val iv_offers: AppCompatImageView = findViewById(R.id.iv_offers)
        iv_offers.setOnClickListener(this)
        val iv_facebook: AppCompatImageView = findViewById(R.id.iv_facebook)
        iv_facebook.setOnClickListener(this)
        val iv_insta = findViewById<AppCompatImageView>(R.id.iv_insta)
        iv_insta.setOnClickListener(this)
        val iv_twitter = findViewById<AppCompatImageView>(R.id.iv_twitter)
        iv_twitter.setOnClickListener(this)
        val iv_linkedIn = findViewById<AppCompatImageView>(R.id.iv_linkedin)
        iv_linkedIn.setOnClickListener(this)
        val iv_youtube = findViewById<AppCompatImageView>(R.id.iv_youtube)
        iv_youtube.setOnClickListener(this)
        val mErrorButton = findViewById<Button>(R.id.error_button)
        mErrorButton.setOnClickListener(this)


        getRewardTasks()

        reviewUsSteps()
        val iv_expand = findViewById<AppCompatImageView>(R.id.iv_expand)
        // Expand and collapse mirror each other: one hides rl_expand and shows ll_review_steps,
        // the other restores the opposite pair.
        iv_expand.setOnClickListener {
            val rlExpand = findViewById<RelativeLayout>(R.id.rl_expand)
            rlExpand.visibility = View.GONE
            val llReviewSteps = findViewById<View>(R.id.ll_review_steps)
            llReviewSteps.visibility = View.VISIBLE

        }
        val iv_collapse = findViewById<AppCompatImageView>(R.id.iv_collapse)
        iv_collapse.setOnClickListener {
            val rlExpand = findViewById<RelativeLayout>(R.id.rl_expand)
            rlExpand.visibility = View.VISIBLE
            val llReviewSteps = findViewById<View>(R.id.ll_review_steps)
            llReviewSteps.visibility = View.GONE

        }

    }

    /**
     * Puts the MultiStateView into loading before the request so the spinner covers the wait;
     * getMachineID must not return null here, or the non-null assertion throws.
     */
    private fun getRewardTasks() {
        findViewById<MultiStateView>(R.id.multistateview).setViewState(MultiStateView.VIEW_STATE_LOADING)
        iRewardTasksPresenter?.getRewardTasksList(session.getMachineID()!!)

    }

    /**
     * Every failure path ends here: no connection, a status code as text, or a network exception
     * message; the error state's error_button retries through getRewardTasks.
     */
    override fun showMsg(string: String?) {
        findViewById<MultiStateView>(R.id.multistateview).setViewState(MultiStateView.VIEW_STATE_ERROR)
        findViewById<TextView>(R.id.error_textView).text = string

    }

    /**
     * Chooses one of three states. For example, success true with four bodies shows content, four
     * pager pages and an indicator count of four; success true with an empty body shows the empty
     * state with the server message and no button; success false shows the error state with the
     * message.
     */
    override fun showRewardTasks(res: RewardsRes) {
        if (res.success) {
            findViewById<MultiStateView>(R.id.multistateview).setViewState(MultiStateView.VIEW_STATE_CONTENT)
            eventTracker?.trackEvent("a_rewards_page_loaded")
            if (res.body.isNotEmpty()) {

                // A new adapter is built on every successful load, so a retry replaces the
                // carousel contents rather than appending to them.
                val mAdapter = RecyclerViewPagerAdapter(this, this)
                val pagerContainer = findViewById<FinitePagerContainer>(R.id.pager_container)
                pagerContainer.viewPager.adapter = mAdapter
                pagerContainer.setOverlapSlider(
                    0f, 0f, 0f, 0f
                )

                /*Adding data list to pager adapter*/
                mAdapter.addList((res.body) as ArrayList<RewardsRes.Body>)

                /*Handling Pager Indicator*/
                syncPageIndicator(res.body.size)

            } else {
                findViewById<MultiStateView>(R.id.multistateview).setViewState(MultiStateView.VIEW_STATE_EMPTY)
                findViewById<Button>(R.id.empty_button).visibility = View.GONE
                findViewById<TextView>(R.id.empty_textView).text = res.message.toString()

            }


        } else {
            findViewById<MultiStateView>(R.id.multistateview).setViewState(MultiStateView.VIEW_STATE_ERROR)
            findViewById<TextView>(R.id.error_textView).text = res.message.toString()

        }

    }


    /**
     * Builds the marker and line styling once, then fills rv_steps with the five fixed instruction
     * steps, drawn by RewardZoneAdapter as a vertical timeline.
     */
    private fun reviewUsSteps() {
        // Only the marker size (15dp), line width (0.5dp) and dash gap (2dp) are non-zero. All three
        // lines share one colour.
        val markerSize: Float = 15f.dpToPx().toFloat()
        val markerColor: Int = getColorCompat(R.color.color_blue)
        val markerLeftPadding: Int = 0f.dpToPx()
        val markerTopPadding = 0f.dpToPx()
        val markerRightPadding: Int = 0f.dpToPx()
        val markerBottomPadding: Int = 0f.dpToPx()
        val linePadding: Int = 0f.dpToPx()
        val startLineColor: Int = getColorCompat(R.color.color_blue)
        val endLineColor: Int = getColorCompat(R.color.color_blue)
        val lineWidth: Int = 0.5f.dpToPx()
        val lineDashWidth: Int = 0.0f.dpToPx()
        val lineDashGap: Int = 2f.dpToPx()
        // Arguments are positional, so their order must match the TimeLineAttributes constructor
        // exactly; swapping two Int values such as a padding and a width would still compile.
        mAttributes = TimeLineAttributes(
            markerSize,
            markerColor,
            false,
            markerLeftPadding,
            markerTopPadding,
            markerRightPadding,
            markerBottomPadding,
            linePadding,
            lineWidth,
            startLineColor,
            endLineColor,
            0,
            lineDashWidth,
            lineDashGap
        )

        mAttributes.setOrientation(Orientation.VERTICAL)
        findViewById<AppCompatTextView>(R.id.tv_steps).text = "Steps to get the reward"
        findViewById<RecyclerView>(R.id.rv_steps).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_steps).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.rv_steps).isFocusable = false
        // The list is recreated on each call, so calling again never duplicates steps.
        steps = arrayListOf()
        steps.add(
            Steps(
                "Step1",
                "Choose any task from the above list and click on the icon and complete the task."
            )
        )
        steps.add(Steps("Step2", "Take a screenshot of the completed task."))
        steps.add(Steps("Step3", "Upload the screenshot in the Submit section"))
        steps.add(Steps("Step4", "After verifying the screenshots, the rewards will be credited.\n"))
        steps.add(Steps("Step5", "The Rewards will be credited within 3 days of uploading the images.\n"))

        findViewById<RecyclerView>(R.id.rv_steps).adapter =
            RewardZoneAdapter(mContext, steps, mAttributes)

    }


    /**
     * Sets the indicator count to the page count, then keeps its selection in step with
     * view_pager; each call registers one more callback, and all of them write the same position.
     */
    private fun syncPageIndicator(size: Int) {
        findViewById<PageIndicatorView>(R.id.pageIndicatorView).setCount(size)


        val vp = findViewById<ViewPager2>(R.id.view_pager)
        vp?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                findViewById<PageIndicatorView>(R.id.pageIndicatorView).selection = position
            }

            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels)
            }
        })

    }




    /**
     * Acts only when the click carries a real View, a RewardsRes.Body item and the
     * UPLOAD_SCREENSHOT operation; every other combination is ignored.
     */
    override fun adapterOnclick(itemData: Any, pos: Int, view: Any, op: String, date: Any) {
        if (view is View) {
            if (itemData is RewardsRes.Body) {
                if (op == Constants.UPLOAD_SCREENSHOT) {
                    // Stored before launching because the result callback runs later and needs to
                    // know which task the images belong to.
                    rewardTaskId = itemData.id
                    // Opens the picker with at most three images, GIFs excluded, no camera entry
                    // and the previous path preselected; the result arrives in
                    // startForResultCallback.
                    FishBun.with(this)
                        .setImageAdapter(GlideAdapter())
                        .setMaxCount(3)
                        .setPickerSpanCount(3)
                        .setActionBarColor(
                            Color.parseColor("#1A2E64"),
                            Color.parseColor("#1A2E64"),
                            true
                        )
                        .setActionBarTitleColor(Color.parseColor("#ffffff"))
                        .setAlbumSpanCount(1, 2)
                        .setButtonInAlbumActivity(true)
                        .hasCameraInPickerPage(false)
                        .exceptMimeType(arrayListOf(MimeType.GIF))
                        .setReachLimitAutomaticClose(false)
                        .setHomeAsUpIndicatorDrawable(
                            ContextCompat.getDrawable(
                                this,
                                R.drawable.ic_arrow_back
                            )
                        )
                        .setAllViewTitle("All of your photos")
                        .setActionBarTitle("Upload Your Screenshot")
                        .textOnImagesSelectionLimitReached("You can't select any more.")
                        .textOnNothingSelected("Select at least one photo!")
                        .setSelectedImages(path)
                        .startAlbumWithActivityResultCallback(startForResultCallback)

                }
            }
        }
    }

    /**
     * Registered in a property initializer, so it exists before the activity starts, as the
     * activity result API requires.
     */
    private val startForResultCallback: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK) {
                val data: Intent? = result.data
                // A missing intent or extra yields an empty list, which then skips the upload
                // screen.
                path = data?.getParcelableArrayListExtra<Uri>("intent_path") ?: arrayListOf()
                if (path.isNotEmpty()) {
                    // Hands the selected Uris and the stored task id to the upload screen; path is
                    // kept so a later picker reopens with these images selected.
                    startActivity(
                        Intent(
                            this,
                            UploadScreenshotActivity::class.java
                        )
                            .putParcelableArrayListExtra("imagesPath", path).putExtra("taskId",rewardTaskId)
                    )
                    Log.d("Images Path",path.toString())
                }
            }

        }

    /**
     * Only the retry and back views have branches; v must be non-null or the assertion throws.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.error_button -> {
                getRewardTasks()
            }

            R.id.iv_back -> {
                finish()
            }
        }


    }

    /**
     * Initialises the Facebook SDK, then shows a share dialog for a link built from mediaURL, with
     * text as the quote and a fixed hashtag.
     */
    fun shareFBContent(text: String, mediaURL: String) {
        FacebookSdk.sdkInitialize(context)
        val shareDialog = ShareDialog(this)
        val content = ShareLinkContent.Builder()
            .setContentUrl(Uri.parse(mediaURL))
            .setQuote(text)
            .setShareHashtag(
                ShareHashtag.Builder().setHashtag("#ExampleBrand")
                    .build()
            )
            .build()

        shareDialog.show(content)

    }

    /**
     * Assigned in onCreate after init; stays null when onCreate returns early for a logged-out
     * user.
     */
    private var eventTracker: EventTracker? = null
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }
}
