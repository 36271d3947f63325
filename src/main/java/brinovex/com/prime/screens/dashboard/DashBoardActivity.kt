package brinovex.com.prime.screens.dashboard

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.StyleSpan
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.android.play.core.tasks.Task
import com.moengage.core.analytics.MoEAnalyticsHelper
import com.moengage.inapp.MoEInAppHelper
import com.moengage.widgets.NudgeView

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

import kotlin.math.roundToInt

import kotlinx.android.synthetic.main.activity_dash_board.*

import theflyy.com.flyy.Flyy

import brinovex.com.prime.R
import brinovex.com.prime.common.Constants
import brinovex.com.prime.customviews.DecoratorView
import brinovex.com.prime.customviews.MultiStateView
import brinovex.com.prime.eventTracking.EventTracker
import brinovex.com.prime.interfaces.IAdapterClickListener
import brinovex.com.prime.models.BIDStatusRes
import brinovex.com.prime.models.BleDetailsRes
import brinovex.com.prime.models.CommonResStructure
import brinovex.com.prime.models.CustomerAppAlertRes
import brinovex.com.prime.models.CustomerAppMyPlansRes
import brinovex.com.prime.models.CustomerDetailsRes
import brinovex.com.prime.models.CustomerHomeBannerRes
import brinovex.com.prime.models.PurifierHealthRes
import brinovex.com.prime.models.input.BIDStatusIp
import brinovex.com.prime.models.input.CustomerWaterTestReportRes
import brinovex.com.prime.models.input.UpdateDataCheckIP
import brinovex.com.prime.screens.NavigationForConnectivityActivity
import brinovex.com.prime.screens.PopUpUrlActivity
import brinovex.com.prime.screens.SessionManager
import brinovex.com.prime.screens.base.BaseActivity
import brinovex.com.prime.screens.base.adapter.BaseRecAdapter
import brinovex.com.prime.screens.bookservice.BookServiceActivity
import brinovex.com.prime.screens.devicelist.DeviceLIstActivity
import brinovex.com.prime.screens.gigorsubscriber.GigOrSubscriberActivity
import brinovex.com.prime.screens.kyc.KycActivity
import brinovex.com.prime.screens.lastnetworkconnectivity.WifiLastNetworkConnectivityActivity
import brinovex.com.prime.screens.plandetails.MyPlanDetailsActivity
import brinovex.com.prime.screens.purifierdetails.BLEInfoBottomSheetFragment
import brinovex.com.prime.screens.purifierdetails.PurifierDetailsActivity
import brinovex.com.prime.screens.purifierdetails.WifiInfoBottomSheetFragment
import brinovex.com.prime.screens.recharge.Recharge
import brinovex.com.prime.screens.referafriend.ReferAFriendActivity
import brinovex.com.prime.screens.sync.SyncActivity
import brinovex.com.prime.screens.watertestreport.WaterReportDetailsBottomSheetFragment
import brinovex.com.prime.screens.watertestreport.WaterTestReportActivity
import brinovex.com.prime.screens.welcome.WelcomeScreenActivity
import brinovex.com.prime.utils.CommonUtils
import brinovex.com.prime.utils.DateHelper
import brinovex.com.prime.utils.toast

/**
 * Acts as click listener for its own buttons, as the presenter's view for all server callbacks,
 * and as the adapter listener for taps in the water test report list.
 */
class DashBoardActivity : BaseActivity(), View.OnClickListener, IDashBoardView, IAdapterClickListener {

    /**
     * Set by showBidStatus and read when the plan details response builds the connection-checked
     * event; false until a bot-status response reports success.
     */
    private var deviceConnected = false
    /**
     * Holds res.body.lastNetwork.toString(), so a missing network is stored as the four-letter
     * text "null"; the field itself is null only before the first plan details response.
     * showBidStatus compares it against that text.
     */
    private var lastConnectedNetwork: String? = null
    lateinit var sessionManager: SessionManager
    lateinit var progress: Dialog
    /**
     * Replaced with a new instance on each tap of the WiFi info icon; the BLE sheet below works
     * the same way for its own icon.
     */
    var bottomSheetFragment: WifiInfoBottomSheetFragment? = null
    var bleBottomSheetFragment: BLEInfoBottomSheetFragment? = null
    lateinit var mContext: Context
    lateinit var presenter: DashBoardPresenter
    /**
     * Android release and device model joined by a dash; for example release 13 on model XYZ gives
     * "13-XYZ". Sent as androidver with the device details request.
     */
    private var androidVer = ""
    lateinit var adapterWaterTestReport: BaseRecAdapter
    /**
     * Latest test parameters from the water report response; handed to the adapter only when the
     * list is non-empty.
     */
    private var waterTestReportList: ArrayList<CustomerWaterTestReportRes.Body.TestParameter>? =
        null
    /**
     * Starts true and is replaced by the health response's flag; the alert styling of the purifier
     * card is applied only when it becomes false.
     */
    private var purifierHealth: Boolean = true
    private var ownerName: String? = null
    /**
     * Filled from the session each time showUpdateDialog runs; reading it before that would throw,
     * because it is lateinit.
     */
    lateinit var currentDate: String
    private var appUpdateManager: AppUpdateManager? = null
    /**
     * Savings amount from the last plan details; stays 0 until that response arrives, and both the
     * savings text and the shared savings message embed it.
     */
    private var discount = 0
    /**
     * String forms of the remaining days and litres, mirrored into sessionManager whenever plan
     * details are shown.
     */
    private var pendingDays: String? = null
    private var pendingLitres: String? = null

    /**
     * True only between a tap on the connect button and the next bot-status response. It decides
     * whether a progress dialog is shown and whether a failed status opens a connectivity screen
     * or just loads plan details.
     */
    private var buttonClicked = false

    /**
     * Comes from the water test report response and is used in the link built by share(); until
     * that response arrives, the string template there renders it as "null".
     */
    private var installationId: String? = null
    /**
     * Comes from the plan details response and is copied into sessionManager.installationId; it is
     * kept apart from installationId above, which comes from the water report.
     */
    private var cxInstallationId: String? = null
    /**
     * Copied from the device details response's isunltd and saved in the session as isUnlimited.
     */
    private var unlimited = false

    private var eventTracker: EventTracker? = null

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        // Inflates the dashboard layout into the base activity's fragment_layout container. The
        // synthetic view properties used below resolve against this hierarchy, so this must come
        // before init().
        layoutInflater.inflate(
            R.layout.activity_dash_board,
            findViewById<LinearLayout>(R.id.fragment_layout)
        )

        // Both bars are hidden on this screen; each !! throws if its view is missing from the
        // hierarchy.
        toolbar!!.visibility = View.GONE
        appbar!!.visibility = View.GONE

        // The tracker is initialised with the application context and then fetched. Every later
        // use goes through ?., so a null instance would drop events rather than crash.
        EventTracker.initialize(applicationContext)
        eventTracker = EventTracker.getInstance()

        // init also serves as the retry and refresh entry point from onClick and
        // showUpdatedDataCheckRes.
        init()
    }

    override fun onDestroy() {
        dismissProgressDialog()
        super.onDestroy()
    }

    /**
     * Closes the dialog that getWifiBotStatus may have shown; it is called from the error and
     * bot-status callbacks. The isValid guard keeps it away from the window of a finishing or
     * destroyed activity, and progress must already have been set by init.
     */
    private fun dismissProgressDialog() {
        if (isValid(this@DashBoardActivity)) {
            if (progress.isShowing) {
                progress.dismiss()
            }
        }
    }

    /**
     * Runs on create and again on retry, on refresh and after a successful update-data check. Each
     * run rebuilds sessionManager, presenter and the progress dialog, rereads the version,
     * re-registers every click listener and asks for customer details again.
     */
    private fun init() {
        mContext = this
        // SessionManager has to exist before the SDK user calls and the login check below, which
        // all read from it.
        sessionManager = SessionManager(mContext)
        presenter = DashBoardPresenter(this)

        androidVer = Build.VERSION.RELEASE + "-" + Build.MODEL

        progress = CommonUtils.customProgressDialog(
            mContext,
            "Please wait...trying to connect to your purifier..."
        )

        // Must run before getBLEDetails, which sends sessionManager.currentVersion as appver. It
        // also needs sessionManager, which is set above.
        getCurrentAppVersion()

        // Registers the session phone number and name with the Flyy SDK on every init. This
        // happens before the login check, so it also runs for a session that is about to be
        // redirected.
        Flyy.setUser(sessionManager.phno) { Log.d("Flyy User", "user created on flyy") }
        Flyy.setUsername(sessionManager.name)

        // When the session is not logged in, checkLogin is called, then this activity finishes and
        // returns, so no listeners are set and no requests are made.
        if (!sessionManager.isLoggedIn()) {
            sessionManager.checkLogin()
            finish()
            return
        } else {
            tvOwnerName.text = sessionManager.name
            // The loading state stays until showCustomerDetails or showMsg replaces it.
            multistateview.viewState = MultiStateView.VIEW_STATE_LOADING
            getCustomerDetails()

            // All these views share this activity as their listener and are told apart by id in
            // onClick.
            iv_refresh_data.setOnClickListener(this)
            rl_rightArrow.setOnClickListener(this)
            btn_connect_now.setOnClickListener(this)
            btn_sync_now.setOnClickListener(this)
            iv_info.setOnClickListener(this)
            iv_ble_info.setOnClickListener(this)

            rl_plan_details.setOnClickListener(this)
            rl_WaterReportDetails.setOnClickListener(this)
            findViewById<Button>(R.id.error_button).setOnClickListener(this)
            rl_share.setOnClickListener(this)
            btn_share_savings.setOnClickListener(this)
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start: calls showInApp for this context and binds the nudge view to this
        // activity.
        MoEInAppHelper.getInstance().showInApp(context)
        findViewById<NudgeView>(R.id.nudge).initialiseNudgeView(this)
    }

    override fun onResume() {
        super.onResume()
        // Re-selects the home tab each time the screen comes back to the front, so the bottom bar
        // matches this screen after returning from elsewhere.
        showBottomNavigation()
        findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.action_home
        // For WiFi purifiers the not-connected row and the connect button are shown first, and
        // then the bot status is requested. While buttonClicked is false no progress dialog
        // appears, and a failed status only leads on to plan details.
        if (sessionManager.isWIFI()) {
            view_not_connected.visibility = View.VISIBLE
            ll_not_Connected.visibility = View.VISIBLE
            ll_connect_now.visibility = View.VISIBLE
            getWifiBotStatus()
        }
    }

    private fun getCustomerDetails() {
        // The customer id is sent as a string; the answer comes back in showCustomerDetails.
        presenter.getCustomerDetails(sessionManager.newCustId.toString())
    }

    /**
     * Routes the user by checking, in this order: a KYC redirect from the server, the
     * subscriber-or-referrer choice, the welcome screen, the gig-referrer flag, and whether a
     * purifier is set. The first check that applies starts another screen, and the dashboard is
     * shown and filled only when none applies. Each !! on a session flag throws if that flag is
     * null.
     */
    override fun showCustomerDetails(res: CustomerDetailsRes) {
        if (res.success) {
            multistateview.viewState = MultiStateView.VIEW_STATE_CONTENT

            // Requested on every successful response, before any redirect, so the stored referral
            // code used by both share links is refreshed even when this screen is left.
            getReferralCode()
            // With a KYC redirect, gig referrers go to ReferAFriendActivity and everyone else to
            // KycActivity. FLAG_ACTIVITY_CLEAR_TASK clears the existing task when the new screen
            // starts, so the dashboard is removed too, even where finish is not called.
            if (res.body!!.redirect_flag == "KYC") {
                if (sessionManager.gigReferrer!!) {
                    val i = Intent(this@DashBoardActivity, ReferAFriendActivity::class.java)
                    i.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    eventTracker?.trackEvent("a_referral_screen_gigreferrer_loaded")
                    eventTracker?.updateUser(
                        sessionManager.name,
                        sessionManager.phno,
                        sessionManager.email,
                        "gigreferrer"
                    )
                    startActivity(i)
                } else {
                    val i = Intent(this@DashBoardActivity, KycActivity::class.java)
                    i.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    startActivity(i)
                    finish()
                }
            } else if (!sessionManager.subscriberReferrerCheck!!) {
                val i = Intent(this@DashBoardActivity, GigOrSubscriberActivity::class.java)
                i.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(i)
                finish()
            } else if (!sessionManager.customerWelcomeCheck!!) {
                val i = Intent(this@DashBoardActivity, WelcomeScreenActivity::class.java)
                i.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(i)
                finish()
            } else {
                // Once past the setup checks, a gig referrer still lands on ReferAFriendActivity,
                // and a customer without a purifier goes to the device list.
                if (sessionManager.gigReferrer!!) {
                    val i = Intent(this@DashBoardActivity, ReferAFriendActivity::class.java)
                    i.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    overridePendingTransition(0, 0)
                    startActivity(i)
                } else if (!sessionManager.isPurifierSet()!!) {
                    val i = Intent(this@DashBoardActivity, DeviceLIstActivity::class.java)
                    i.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    startActivity(i)
                    finish()
                } else {
                    // This is the fully set-up path: the dashboard is revealed, and the device
                    // details, health, alert, banner and water report requests are sent one after
                    // another.
                    rl_dashboard.visibility = View.VISIBLE
                    getBLEDetails(sessionManager.machineID!!)
                    getPurifierHealth()
                    getCustomerAppAlert(sessionManager.machineID!!)
                    getCustomerAppBanner()
                    getWaterTestReport()

                    // Anything that is not WiFi is labelled BLE, both for the event and for the
                    // plan-details decision below.
                    val connectivityType = if (sessionManager.isWIFI()) "WIFI" else "BLE"

                    // phno, email and machineID are required here: each !! throws if the session
                    // lacks that value.
                    val eventAttribute = HashMap<String, Any>()
                    eventAttribute["mobile"] = sessionManager.phno!!
                    eventAttribute["email"] = sessionManager.email!!
                    eventAttribute["purifier_id"] = sessionManager.machineID!!
                    eventAttribute["purifier_connectivity_type"] = connectivityType

                    eventTracker?.trackEvent("a_home_loaded", eventAttribute)
                    // setUser and updateUser run only for a 10-character phone number. A number
                    // carrying a country code, for example 12 digits, skips them, while
                    // a_home_loaded is still tracked.
                    if (sessionManager.phno!!.length == 10) {
                        eventTracker?.setUser(sessionManager.phno!!)
                        eventTracker?.updateUser(
                            sessionManager.name,
                            sessionManager.phno,
                            sessionManager.email,
                            "subscriber"
                        )
                    }

                    // BLE purifiers get plan details here; WiFi purifiers get them from
                    // showBidStatus, after the bot-status request made in onResume.
                    if (connectivityType == "BLE") {
                        getPlanDetails()
                    }
                    updateMoEngageData()
                }
            }
        } else {
            // An unsuccessful response only removes the loader: no redirect happens and none of
            // the follow-up requests are sent.
            multistateview.viewState = MultiStateView.VIEW_STATE_CONTENT
        }
    }

    /**
     * Pushes identity attributes to the analytics helper. The alias is a fixed prefix followed by
     * the phone number, and each !! throws if that session field is null.
     */
    private fun updateMoEngageData() {
        MoEAnalyticsHelper.setAlias(context, "DP-91" + sessionManager.phno!!)
        MoEAnalyticsHelper.setFirstName(context, sessionManager.name!!)
        MoEAnalyticsHelper.setMobileNumber(context, sessionManager.phno!!)
        MoEAnalyticsHelper.setEmailId(context, sessionManager.email!!)

        MoEAnalyticsHelper.setUserAttribute(context, "customer_type", "subscriber")
    }

    private fun getReferralCode() {
        presenter.getReferralCode(sessionManager.phno!!)
    }

    /**
     * A successful response with an empty body stores an empty code; an unsuccessful response
     * leaves the previously stored code in place.
     */
    override fun referralCode(res: CommonResStructure) {
        if (res.success) {
            if (res.body.isNotEmpty()) {
                sessionManager.referralCode = res.body
            } else {
                sessionManager.referralCode = ""
            }
        }
    }

    /**
     * Sends the purifier id, the version name stored by getCurrentAppVersion, and androidVer; the
     * answer arrives in showBleDetailsRes.
     */
    private fun getBLEDetails(deviceCode: String) {
        val param = HashMap<String, String>()
        param["purifierid"] = deviceCode
        param["appver"] = sessionManager.currentVersion!!
        param["androidver"] = androidVer
        presenter.getBleDetails(param)
    }

    /**
     * Success here means a status equal to "OK", unlike the boolean success flag used by the other
     * callbacks. On success the owner name is kept for the purifier details screen and the
     * recharge and unlimited flags go to the session. Any other status shows a blocking dialog
     * that sends the user to register the purifier again.
     */
    override fun showBleDetailsRes(res: BleDetailsRes) {
        if (res.status == "OK") {
            ownerName = res.output!!.owner
            unlimited = res.output!!.isunltd

            val showRechargePage = res.output!!.showRechargePage
            val showpopup = res.output!!.showpopup
            val popuptext = res.output!!.popuptext
            val popuplink = res.output!!.popuplink
            val popuplinktext = res.output!!.popuplinktext

            sessionManager.showRechargePage = showRechargePage
            sessionManager.isUnlimited = unlimited
            // The once-a-day store update check runs unless the server popup's link text is
            // "Update Now", which is the case where the popup itself carries the update link.
            if (popuplinktext != "Update Now") {
                showUpdateDialog()
            }
            // isFirstTime() runs only when showpopup is 1, and clears its flag then. The popup
            // therefore shows once, on the first BLE details response that asks for it.
            if (showpopup == 1 && isFirstTime()) {
                val dialog = Dialog(context, R.style.CustomDialogThemeLightBg)
                dialog.setContentView(R.layout.dialog_show_popup)
                dialog.setCancelable(false)
                val button = dialog.findViewById<AppCompatButton>(R.id.btn_read_more)
                button.text = popuplinktext
                val textView = dialog.findViewById<AppCompatTextView>(R.id.read_text)
                textView.text = popuptext
                // For "Update Now" the close icon is hidden and the dialog cannot be cancelled.
                // Its button opens popuplink with ACTION_VIEW and leaves the dialog showing.
                if (popuplinktext == "Update Now") {
                    val imageView = dialog.findViewById<ImageView>(R.id.cross_button)
                    imageView.visibility = View.INVISIBLE
                    val update = dialog.findViewById<AppCompatButton>(R.id.btn_read_more)
                    update.setOnClickListener {
                        startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(popuplink)
                            )
                        )
                    }
                    if (isValid(context as Activity)) dialog.show()
                } else if (popuplinktext == "Read More") {
                    val read = dialog.findViewById<AppCompatButton>(R.id.btn_read_more)
                    read.setOnClickListener {
                        val intent = Intent(context, PopUpUrlActivity::class.java)
                        intent.putExtra("url", popuplink)
                        context.startActivity(intent)
                        dialog.dismiss()
                    }
                    val imageView = dialog.findViewById<ImageView>(R.id.cross_button)
                    imageView.setOnClickListener { dialog.dismiss() }
                    if (isValid(context as Activity)) dialog.show()
                }
            }
        } else {
            // A non-OK status builds a dialog with no close icon that back and outside touches
            // cannot cancel. Its button opens the device list without dismissing the dialog, and
            // the dialog is shown unless the activity is finishing.
            val dialog = Dialog(context, R.style.CustomDialogThemeLightBg)
            dialog.setContentView(R.layout.dialog_show_popup)
            dialog.setCancelable(false)
            dialog.setCanceledOnTouchOutside(false)
            val button = dialog.findViewById<AppCompatButton>(R.id.btn_read_more)
            val imageView = dialog.findViewById<AppCompatImageView>(R.id.cross_button)
            imageView.visibility = View.INVISIBLE
            button.text = "Update Purifier"
            button.setOnClickListener {
                val i = Intent(this, DeviceLIstActivity::class.java)
                startActivity(i)
            }
            val textView = dialog.findViewById<AppCompatTextView>(R.id.read_text)
            textView.text =
                "This purifier is uninstalled. Please scan and update your new purifier to do recharges and sync."
            if (!(context as Activity).isFinishing) {
                dialog.show()
            }
        }
    }

    private fun getCustomerAppAlert(deviceCode: String) {
        presenter.getCustomerAppAlert(deviceCode)
    }

    /**
     * Maps the alert code to an icon, a message and a recharge row. Every known code opens
     * Recharge on tap and differs only in text, icon and tracked event. An unknown code or an
     * unsuccessful response hides the alert row, while a null alert leaves the row as it was.
     */
    override fun showCustomerAppAlert(res: CustomerAppAlertRes) {
        if (res.success) {
            if (res.body.alert != null) {
                when (res.body.alert) {
                    "LITERS" -> {
                        ll_alert.visibility = View.VISIBLE
                        iv_alert.setImageResource(R.drawable.litres)
                        tvAlert.text = "Your plan litres are about to expire"
                        tvClick.text = "Click here to top-up now"
                        rl_recharge.setOnClickListener {
                            eventTracker?.trackEvent("a_home_alert_topupnow_clicked")
                            startActivity(
                                Intent(
                                    this@DashBoardActivity,
                                    Recharge::class.java
                                )
                            )
                        }
                    }

                    "VALIDITY" -> {
                        ll_alert.visibility = View.VISIBLE
                        iv_alert.setImageResource(R.drawable.validity)
                        tvAlert.text = "Your plan validity is about to expire"
                        tvClick.text = "Click here to recharge now"
                        rl_recharge.setOnClickListener {
                            eventTracker?.trackEvent("a_home_alert_rechargenow_clicked")
                            startActivity(
                                Intent(
                                    this@DashBoardActivity,
                                    Recharge::class.java
                                )
                            )
                        }
                    }

                    "VALIDITY_EXPIRED" -> {
                        ll_alert.visibility = View.VISIBLE
                        iv_alert.setImageResource(R.drawable.validity)
                        tvAlert.text = "Your AquaNova validity has expired"
                        tvClick.text = "Click here to recharge now"
                        rl_recharge.setOnClickListener {
                            eventTracker?.trackEvent("a_home_alert_rechargenow_clicked")
                            startActivity(
                                Intent(
                                    this,
                                    Recharge::class.java
                                )
                            )
                        }
                    }

                    "LITERS_EXHAUSTED" -> {
                        ll_alert.visibility = View.VISIBLE
                        iv_alert.setImageResource(R.drawable.litres)
                        tvAlert.text = "Your plan litres have expired"
                        tvClick.text = "Click here to top-up now"
                        rl_recharge.setOnClickListener {
                            eventTracker?.trackEvent("a_home_alert_topupnow_clicked")
                            startActivity(
                                Intent(
                                    this,
                                    Recharge::class.java
                                )
                            )
                        }
                    }

                    else -> {
                        ll_alert.visibility = View.GONE
                    }

                }
            }
        } else {
            ll_alert.visibility = View.GONE
        }
    }

    private fun getPurifierHealth() {
        presenter.getPurifierHealth(sessionManager.machineID!!)
    }

    /**
     * Only an unhealthy result changes the card: it sets the error icon, alert background, alert
     * text and a visible book-service row. A healthy result leaves the layout's default views
     * untouched, and in either case a successful flag is saved to the session.
     */
    override fun showPurifierHealthRes(res: PurifierHealthRes) {
        if (res.success) {
            purifierHealth = res.body.is_health_ok
            if (!purifierHealth) {
                ivPurifierDetailsView.setImageResource(R.drawable.ic_alert_error)
                rl_purifier_details.setBackgroundResource(R.drawable.bg_purifier_details_un_success)
                tvAlertDetails.text = "Uh-uh, not okay"
                tvAlertDetails.setTextColor(
                    ContextCompat.getColor(
                        mContext,
                        R.color.appAlertTextColor
                    )
                )
                tvPurifierDetailsData.text = "Please book a service to get\nyour purifier checked"
                rl_book_service.setOnClickListener {
                    startActivity(
                        Intent(
                            this@DashBoardActivity,
                            BookServiceActivity::class.java
                        )
                    )
                }
                rl_book_service.visibility = View.VISIBLE
            }
            sessionManager.isHealthOk = purifierHealth
        }
    }

    /**
     * Dispatches by view id. The retry button reruns init. The connect button sets buttonClicked
     * before asking for bot status, which makes a failed status open a connectivity screen.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.error_button -> init()
            R.id.btn_connect_now -> {
                eventTracker?.trackEvent("a_home_purifierconnectnow_clicked")
                buttonClicked = true
                getWifiBotStatus()
            }
            R.id.iv_info -> showBottomSheetDialog()
            R.id.iv_ble_info -> showBLEBottomSheetDialog()
            R.id.btn_sync_now -> startActivity(
                Intent(
                    mContext,
                    SyncActivity::class.java
                ).putExtra("source", "home")
            )
            R.id.rl_plan_details -> {
                eventTracker?.trackEvent("a_home_plandetails_clicked")
                startActivity(Intent(mContext, MyPlanDetailsActivity::class.java))
            }
            R.id.rl_rightArrow -> {
                eventTracker?.trackEvent("a_home_purifierdetails_clicked")
                startActivity(
                    Intent(
                        mContext,
                        PurifierDetailsActivity::class.java
                    ).putExtra("owner", ownerName)
                )
            }
            R.id.rl_WaterReportDetails -> {
                eventTracker?.trackEvent("a_home_watertestreport_clicked")
                startActivity(
                    Intent(
                        mContext,
                        WaterTestReportActivity::class.java
                    )
                )
            }

            // Refresh shows the loading state first. WiFi purifiers ask the server for an
            // update-data check and rerun init from showUpdatedDataCheckRes on success; BLE
            // purifiers rerun init directly.
            R.id.iv_refresh_data -> {
                multistateview.viewState = MultiStateView.VIEW_STATE_LOADING
                if (sessionManager.isWIFI()) {
                    presenter.getUpdatedDataCheck(
                        UpdateDataCheckIP(
                            sessionManager.machineID!!,
                            true
                        )
                    )
                } else {
                    init()
                }
            }

            R.id.rl_share -> {
                eventTracker?.trackEvent("a_home_sharewaterreport_clicked")
                share()
            }
            R.id.btn_share_savings -> {
                eventTracker?.trackEvent("a_share_watersavings_clicked")
                shareOnWhatsapp()
            }
        }
    }

    /**
     * The message embeds discount, which is 0 until plan details arrive, and the stored referral
     * code. setPackage limits the intent to one app, so when that app is absent startActivity
     * throws ActivityNotFoundException and the catch shows a toast instead.
     */
    private fun shareOnWhatsapp() {
        val sendIntent: Intent = Intent().apply {
            val message =
                "Hey! I've saved Rs.$discount* by switching to AquaNova water purifier instead of buying branded water cans.\uD83D\uDCB0 You can save too! https://aquanova.example/lp46?referral_code=${sessionManager.referralCode}&utm_campaign=purifier_savings_share&utm_medium=app"
            action = Intent.ACTION_SEND
            setPackage("com.whatsapp")
            putExtra(Intent.EXTRA_TEXT, message)
            type = "text/*"
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        try {
            context.startActivity(sendIntent)
        } catch (e: Exception) {
            Toast.makeText(context, "WhatsApp have not been installed.", Toast.LENGTH_SHORT)
                .show()
        }
    }

    /**
     * Restores the content state before branching. On success init reruns the whole load;
     * otherwise the server message is toasted.
     */
    override fun showUpdatedDataCheckRes(res: BIDStatusRes) {
        multistateview.viewState = MultiStateView.VIEW_STATE_CONTENT
        if (res.success) {
            init()
        } else {
            toast(res.message)
        }
    }

    /**
     * Builds a report link from installationId, the URI-encoded name, the customer id and the
     * referral code, and puts the water_test_report string in front of it. The text goes to the
     * same single app as shareOnWhatsapp, with the same toast fallback.
     */
    private fun share() {
        val message =
            "https://aquanova.example/app/water-report?installid=${installationId}&name=${Uri.encode(sessionManager.name)}&custid=${sessionManager.newCustId}&referral_code=${sessionManager.referralCode}&utm_source=water_report_share&utm_campaign=subscriber_referral&utm_medium=app"
        val shareMessage = getString(R.string.water_test_report) + " " + message
        val sendIntent: Intent = Intent().apply {
            action = Intent.ACTION_SEND
            setPackage("com.whatsapp")
            putExtra(Intent.EXTRA_TEXT, shareMessage)
            type = "text/plain"
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        try {
            context.startActivity(sendIntent)
        } catch (e: Exception) {
            Toast.makeText(
                context,
                "WhatsApp have not been installed.",
                Toast.LENGTH_SHORT
            )
                .show()
        }
    }

    /**
     * A new fragment is created on each tap, made non-cancelable, and shown only while the
     * activity is neither finishing nor destroyed.
     */
    private fun showBottomSheetDialog() {
        if (isValid(this)) {
            bottomSheetFragment = WifiInfoBottomSheetFragment()
            bottomSheetFragment?.setDismissListener(object :
                WifiInfoBottomSheetFragment.OnDismissListener {
                override fun onDismiss() {
                }
            })
            bottomSheetFragment?.isCancelable = false
            bottomSheetFragment?.show(supportFragmentManager, bottomSheetFragment!!.tag)
        }
    }

    private fun showBLEBottomSheetDialog() {
        if (isValid(this)) {
            bleBottomSheetFragment = BLEInfoBottomSheetFragment()
            bleBottomSheetFragment?.setDismissListener(object :
                BLEInfoBottomSheetFragment.OnDismissListener {
                override fun onDismiss() {
                }
            })
            bleBottomSheetFragment?.isCancelable = false
            bleBottomSheetFragment?.show(supportFragmentManager, bleBottomSheetFragment!!.tag)
        }
    }

    /**
     * True unless the activity is finishing or destroyed; it is checked before showing dialogs and
     * bottom sheets.
     */
    private fun isValid(activity: Activity): Boolean {
        return !(activity.isFinishing || activity.isDestroyed)
    }

    /**
     * The shared error path: closes any progress dialog, switches to the error state whose retry
     * button reruns init, and toasts the message. A null message makes !! throw.
     */
    override fun showMsg(string: String?) {
        dismissProgressDialog()
        multistateview.viewState = MultiStateView.VIEW_STATE_ERROR
        toast(string!!)
    }

    /**
     * The progress dialog appears only for a user tap; the automatic checks from onResume run
     * silently. The request pairs the bot id with the connectivity value from the session.
     */
    private fun getWifiBotStatus() {
        if (buttonClicked) {
            progress.show()
        }
        val param = BIDStatusIp(sessionManager.botID!!, sessionManager.connectivity!!)
        presenter.getBidStatus(param)
    }

    /**
     * On failure the status row turns red and the connect button is shown. A user-started check
     * then clears buttonClicked and opens a connectivity screen, while an automatic check just
     * loads plan details. On success the row turns green, the connect button is hidden and plan
     * details load.
     */
    override fun showBidStatus(res: BIDStatusRes) {
        dismissProgressDialog()
        if (!res.success) {
            view_not_connected.visibility = View.VISIBLE
            ll_not_Connected.visibility = View.VISIBLE
            ll_connect_now.visibility = View.VISIBLE
            ll_not_Connected.setBackgroundResource(R.drawable.bg_purifier_not_connected)
            iv_connect_alert.setImageResource(R.drawable.ic_alert_error)
            tvPurifierStatus.setTextColor(
                ContextCompat.getColor(
                    mContext,
                    R.color.appAlertTextColor
                )
            )
            tvPurifierStatus.text = "Purifier not connected to the internet"
            if (buttonClicked) {
                buttonClicked = false
                // When the last plan response had no network, lastConnectedNetwork holds the text
                // "null", which opens the full connectivity flow. Any other value, including a
                // field that is still null because no plan response has arrived, opens the
                // last-network screen.
                if (lastConnectedNetwork != "null") {
                    startActivity(
                        Intent(
                            mContext,
                            WifiLastNetworkConnectivityActivity::class.java
                        )
                    )
                    overridePendingTransition(0, 0)
                } else {
                    startActivity(
                        Intent(
                            mContext,
                            NavigationForConnectivityActivity::class.java
                        ).putExtra("from", "home")
                    )
                    overridePendingTransition(0, 0)
                }
            } else {
                getPlanDetails()
            }
            deviceConnected = false
        } else {
            view_not_connected.visibility = View.VISIBLE
            ll_not_Connected.visibility = View.VISIBLE
            ll_not_Connected.setBackgroundResource(R.drawable.bg_purifier_connected)
            iv_connect_alert.setImageResource(R.drawable.ic_check_mark)
            tvPurifierStatus.setTextColor(
                ContextCompat.getColor(
                    mContext,
                    R.color.appReferGreenTextColor
                )
            )
            tvPurifierStatus.text = "Purifier connected"
            ll_connect_now.visibility = View.GONE
            deviceConnected = true
            getPlanDetails()
        }
    }

    /**
     * Reads a boolean from a private preferences file, where the default true makes a missing key
     * count as the first run. The first true read writes false with apply, so every later call
     * returns false.
     */
    private fun isFirstTime(): Boolean {
        val preferences = getSharedPreferences("DrinkPrime", Context.MODE_PRIVATE)
        val ranBefore = preferences.getBoolean("RanFirstTime", true)
        if (ranBefore) {
            val editor = preferences.edit()
            editor.putBoolean("RanFirstTime", false)
            editor.apply()
        }
        return ranBefore
    }

    private fun getCustomerAppBanner() {
        presenter.getCustomerAppBanner()
    }

    /**
     * Fills up to three banner cards in the same way. A present banner shows its heading, its
     * description with numbers in bold, its image and its button text, and both the button and its
     * row open ctaButtonURL with ACTION_VIEW. An absent banner keeps its layout visibility. A
     * non-empty background colour goes through Color.parseColor, which throws
     * IllegalArgumentException for text it cannot read.
     */
    override fun showCustomerAppBanner(res: CustomerHomeBannerRes) {
        if (res.success) {
            val banner1 = res.body.banner1
            val banner2 = res.body.banner2
            val banner3 = res.body.banner3

            if (banner1 != null) {
                layout_banner1.visibility = View.VISIBLE
                tv_click.text = banner1.heading
                val string = banner1.description
                val spannableString = SpannableStringBuilder(string)
                val boldWords = findAllNumbers(string)
                for (word in boldWords) {
                    // IntRange.last is inclusive but setSpan's end is exclusive, hence last + 1:
                    // in "Get ₹500 off" the match covers 4..7, so the span runs from 4 to 8.
                    spannableString.setSpan(
                        StyleSpan(Typeface.BOLD),
                        word.first,
                        word.last + 1,
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE
                    )
                }
                tvMessage.text = spannableString
                CommonUtils.setChoiceImage(applicationContext, ivBanner, banner1.imageURL)
                btn_refer_earn.text = banner1.ctaButtonText
                btn_refer_earn.setOnClickListener {
                    eventTracker?.trackEvent("a_home_banner1_clicked")
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(banner1.ctaButtonURL)
                        )
                    )
                }
                rl_click.setOnClickListener {
                    eventTracker?.trackEvent("a_home_banner1_clicked")
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(
                                banner1.ctaButtonURL
                            )
                        )
                    )
                }
                val bgColor = res.body.banner1.backgroundColor
                if (bgColor.isNullOrEmpty().not()) {
                    layout_banner1.setCardBackgroundColor(Color.parseColor(bgColor))
                }
            }
            if (banner2 != null) {
                layout_banner2.visibility = View.VISIBLE
                tv_click2.text = banner2.heading
                val string = banner2.description
                val spannableString = SpannableStringBuilder(string)
                val boldWords = findAllNumbers(string)
                for (word in boldWords) {
                    spannableString.setSpan(
                        StyleSpan(Typeface.BOLD),
                        word.first,
                        word.last + 1,
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE
                    )
                }
                tvMessage2.text = spannableString
                CommonUtils.setChoiceImage(applicationContext, ivBanner2, banner2.imageURL)
                btn_refer_earn2.text = banner2.ctaButtonText
                btn_refer_earn2.setOnClickListener {
                    eventTracker?.trackEvent("a_home_banner2_clicked")
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(banner2.ctaButtonURL)
                        )
                    )
                }
                rl_click2.setOnClickListener {
                    eventTracker?.trackEvent("a_home_banner2_clicked")
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(
                                banner2.ctaButtonURL
                            )
                        )
                    )
                }
                val bgColor = res.body.banner2.backgroundColor
                if (bgColor.isNullOrEmpty().not()) {
                    layout_banner2.setCardBackgroundColor(Color.parseColor(bgColor))
                }
            }
            if (banner3 != null) {
                layout_banner3.visibility = View.VISIBLE
                tv_click3.text = banner3.heading
                val string = banner3.description
                val spannableString = SpannableStringBuilder(string)
                val boldWords = findAllNumbers(string)
                for (word in boldWords) {
                    spannableString.setSpan(
                        StyleSpan(Typeface.BOLD),
                        word.first,
                        word.last + 1,
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE
                    )
                }
                tvMessage3.text = spannableString
                CommonUtils.setChoiceImage(applicationContext, ivBanner3, banner3.imageURL)
                btn_refer_earn3.text = banner3.ctaButtonText
                btn_refer_earn3.setOnClickListener {
                    eventTracker?.trackEvent("a_home_banner3_clicked")
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(banner3.ctaButtonURL)
                        )
                    )
                }
                rl_click3.setOnClickListener {
                    eventTracker?.trackEvent("a_home_banner3_clicked")
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(
                                banner3.ctaButtonURL
                            )
                        )
                    )
                }
                val bgColor = res.body.banner3.backgroundColor
                if (bgColor.isNullOrEmpty().not()) {
                    layout_banner3.setCardBackgroundColor(Color.parseColor(bgColor))
                }
            }
        }
    }

    // Ranges of numbers (optionally prefixed with the rupee sign) to be shown in bold
    private fun findAllNumbers(input: String): List<IntRange> {
        // Matches an optional rupee sign followed by one or more digits, so "2 cans for ₹99"
        // yields the ranges 0..0 and 11..13.
        return "₹?\\d+".toRegex().findAll(input).map {
            it.range
        }.toList()
    }


    /**
     * Called on every fully loaded dashboard, so each call replaces the old adapter with a new
     * one. The divider is added only when the list has none, so repeated loads do not stack
     * dividers, and the report request goes out after the list is wired up.
     */
    private fun getWaterTestReport() {
        rv_report.layoutManager = LinearLayoutManager(context)
        adapterWaterTestReport =
            BaseRecAdapter(
                context,
                R.layout.item_water_test_report,
                adapterClickListener = this
            )
        val drawable = ContextCompat.getDrawable(context, R.drawable.divider)
        val decoratorView = DecoratorView(drawable!!)
        if (rv_report.itemDecorationCount == 0) rv_report.addItemDecoration(decoratorView)
        rv_report.adapter = adapterWaterTestReport
        presenter.getWaterTestReport(sessionManager.machineID!!)
    }

    /**
     * On success the location row is hidden, installationId is kept for share(), the parameters
     * fill the list when present, and the caption shows the test date. On failure the report card
     * is hidden.
     */
    override fun showWaterTestReportRes(res: CustomerWaterTestReportRes) {
        if (res.success) {
            ll_location.visibility = View.GONE
            installationId = res.body.installation_id
            layout_water_test_report.visibility = View.VISIBLE
            waterTestReportList = res.body.test_parameters
            if (waterTestReportList != null && waterTestReportList!!.isNotEmpty()) {
                adapterWaterTestReport.addList(waterTestReportList!!)
            }
            val date = testDate(res.body.test_date)
            val text = "after AquaNova configuration on $date"
            val spannableStringBuilder = SpannableString(text)

            // The span is used for styling: updateDrawState colours the brand word blue and turns
            // off the underline.
            val clickableSpan1 = object : ClickableSpan() {
                override fun onClick(widget: View) {

                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = ContextCompat.getColor(mContext, R.color.appColorBlue)
                    ds.isUnderlineText = false
                }
            }
            val word = "AquaNova"
            // indexOf finds the first occurrence of the brand word in the caption, and the span
            // covers exactly its length.
            val startIndex = text.indexOf(word)
            val endIndex = startIndex + word.length
            spannableStringBuilder.setSpan(
                clickableSpan1,
                startIndex,
                endIndex,
                0
            )
            tv_test_date.text = spannableStringBuilder
            alertData()
        } else {
            layout_water_test_report.visibility = View.GONE
        }
    }

    /**
     * Turns the leading yyyy-MM-dd of test_date into a two-digit day, the suffix "th" and a short
     * month name. A value that does not start with a date makes parse throw ParseException, which
     * nothing here catches.
     */
    private fun testDate(testDate: String): String? {
        var s: String? = null
        // Only the leading date is read; the time, fraction and offset after it are ignored, so
        // the day shown is the one written.
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.ROOT)
        val date = simpleDateFormat.parse(testDate)
        // The same formatter is reused with new patterns to pull the day and then the month out of
        // the parsed Date.
        simpleDateFormat.applyPattern("dd")
        val day = simpleDateFormat.format(date!!)
        simpleDateFormat.applyPattern("MM")
        val month = simpleDateFormat.format(date)
        val monthName = theMonth(month.toInt())
        s = "${day}th $monthName"
        return s
    }

    /**
     * Maps a 1-based month to its short name, so 3 gives index 2 and "Mar"; a value outside 1..12
     * throws ArrayIndexOutOfBoundsException.
     */
    private fun theMonth(month: Int): String {
        val monthNames = arrayOf(
            "Jan", "Feb", "Mar", "Apr", "May", "Jun",
            "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"
        )

        return monthNames[month - 1]
    }

    /**
     * Writes the report headline with the session name. The span covers the brand word together
     * with its exclamation mark and is coloured the same way as the test-date caption.
     */
    private fun alertData() {
        val text = "Yay! ${sessionManager.name}'s drinking water quality has improved with AquaNova!"
        val spannableStringBuilder = SpannableString(text)

        val clickableSpan1 = object : ClickableSpan() {
            override fun onClick(widget: View) {

            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = ContextCompat.getColor(mContext, R.color.appColorBlue)
                ds.isUnderlineText = false
            }
        }
        val word = "AquaNova!"
        val startIndex = text.indexOf(word)
        val endIndex = startIndex + word.length
        spannableStringBuilder.setSpan(
            clickableSpan1,
            startIndex,
            endIndex,
            0
        )
        tvReportData.text = spannableStringBuilder
    }

    //================================= Plan Details Api Call ================================

    private fun getPlanDetails() {
        // Called for BLE purifiers from showCustomerDetails and for WiFi purifiers from
        // showBidStatus; the answer arrives in showCustomerAppMyPlansRes.
        presenter.getCustomerPlanDetails(sessionManager.machineID!!)
    }

    /**
     * Fills the plan card from the plan response. It records the last network, installation id and
     * payment gateway, sets the BLE sync status, and then draws validity and litres either from
     * lastPlanDetails or, when that is absent, from the body's litres and validUpto date.
     */
    override fun showCustomerAppMyPlansRes(res: CustomerAppMyPlansRes) {
        if (res.success) {
            val lastSyncDateTime = res.body.lastSyncDateTime
            lastConnectedNetwork = res.body.lastNetwork.toString()

            if (sessionManager.isWIFI()) {
                // deviceConnected, set by showBidStatus, selects both the flag value and the
                // attribute name used for the network; a missing network is sent as the text
                // "null".
                val eventAttribute = if (deviceConnected) {
                    mapOf(
                        "device_connected" to true,
                        "wifi_ssid" to (res.body.lastNetwork ?: "null")
                    )
                } else {
                    mapOf(
                        "device_connected" to false,
                        "wifi_ssid_last_connected" to (res.body.lastNetwork
                            ?: "null")
                    )
                }

                eventTracker?.trackEvent("a_connection_checked", eventAttribute)
            }

            cxInstallationId = res.body.installationId
            sessionManager.installationId = cxInstallationId

            val paymentGateway = res.body.paymentGateway
            sessionManager.paymentGateway = paymentGateway

            // Sync status is shown for BLE only. For example, a sync dated two days ago seen at
            // 15:00 is 63 hours, which converts to 2 days, plus 1 gives 3; that is above 2, so the
            // row reads "Purifier not synced". A sync dated yesterday gives 2 and the synced
            // style.
            if (lastSyncDateTime != null) {
                if (sessionManager.isBLE()) {
                    val days = getLastSyncDays(lastSyncDateTime)
                    if (days > 2) {
                        ll_not_Connected.visibility = View.VISIBLE
                        tvPurifierStatus.text = "Purifier not synced"
                        view_not_connected.visibility = View.VISIBLE
                        ll_sync_now.visibility = View.VISIBLE
                    } else {
                        ll_not_Connected.visibility = View.VISIBLE
                        // In the synced case the background and alert icon are removed and the
                        // text turns grey, and the sync button stays but is restyled as "Sync
                        // again".
                        ll_not_Connected.background = null
                        iv_connect_alert.visibility = View.GONE
                        tvPurifierStatus.text = "Purifier synced in last 48 hours"
                        tvPurifierStatus.setTextColor(
                            ContextCompat.getColor(
                                mContext, R.color.appGreyTextColor
                            )
                        )
                        view_not_connected.visibility = View.VISIBLE
                        ll_sync_now.visibility = View.VISIBLE
                        btn_sync_now.text = "Sync again"
                        btn_sync_now.setTextColor(
                            ContextCompat.getColor(
                                mContext, R.color.appColorBlue
                            )
                        )
                        btn_sync_now.setBackgroundResource(R.drawable.bg_btn_round_grey)
                    }
                }
            }
            // Both bars start at 0 on every response, so a calculation that throws below leaves an
            // empty bar rather than a stale value.
            progressbar_litres.progress = 0
            progressbar_validity.progress = 0

            if (res.body.lastPlanDetails != null) {
                layout_my_plan.visibility = View.VISIBLE
                val days = res.body.lastPlanDetails.validityExpireOn
                pendingDays = days.toString()
                sessionManager.pendingDays = pendingDays
                // A negative day count means overdue: -3 shows "3 days overdue" and hides the "out
                // of" text.
                if (days.toString().startsWith("-")) {
                    val filterText = days.toString().removePrefix("-")
                    tvValidityDays.text = "$filterText days overdue"
                    tvValidityOfDays.visibility = View.INVISIBLE
                } else {
                    tvValidityDays.text = "$days Days left"
                }

                // Fewer than 7 days, overdue counts included, is drawn in red; 7 or more gets the
                // purple bar and blue text.
                if (days < 7) {
                    tvValidityDays.setTextColor(
                        ContextCompat.getColor(
                            mContext,
                            R.color.appAlertTextColor
                        )
                    )
                    progressbar_validity.progressDrawable =
                        AppCompatResources.getDrawable(mContext, R.drawable.bg_progress_red)
                } else {
                    tvValidityDays.setTextColor(
                        ContextCompat.getColor(
                            mContext,
                            R.color.appColorBlue
                        )
                    )
                    progressbar_validity.progressDrawable =
                        AppCompatResources.getDrawable(mContext, R.drawable.bg_progress_purple)
                }
                val totalDays = res.body.lastPlanDetails.validityTotalDays
                tvValidityOfDays.text = "out of $totalDays days"

                setProgressBasedOnDaysLeft(days, totalDays)
                // An unlimited plan hides the total and fills the litres bar to 100.
                if (res.body.lastPlanDetails.isUnlimited) {
                    tvTotalLitres.visibility = View.INVISIBLE
                    tvLitresLeft.text = "Unlimited Litres"
                    tvLitresLeft.setTextColor(
                        ContextCompat.getColor(
                            this,
                            R.color.appColorBlue
                        )
                    )
                    progressbar_litres.progressDrawable =
                        AppCompatResources.getDrawable(this, R.drawable.bg_progress_purple)
                    progressbar_litres.progress = 100
                } else {
                    // Litres left is total minus consumed; for example, 200 total and 180 consumed
                    // shows "20 Litres left".
                    val consumedLitres = res.body.consumedLiters
                    val totalLitres = res.body.consumableLiters
                    val actualLitres = totalLitres - consumedLitres
                    tvLitresLeft.text = "$actualLitres Litres left"
                    tvTotalLitres.text = "out of $totalLitres litres"
                    pendingLitres = actualLitres.toString()
                    sessionManager.pendingLitres = pendingLitres

                    // percentageConsumed is the consumed share, not the remaining one, so the bar
                    // value is 100 minus it. With 200 total and 180 consumed, that is 90%, giving
                    // progress 10, which is drawn red. A total of 0 with 0 consumed gives NaN, and
                    // roundToInt throws on it. The catch then leaves the bar at the 0 set above,
                    // and the text colour keeps its previous value.
                    val percentageConsumed = (consumedLitres.toDouble() / totalLitres.toDouble()) * 100
                    try {
                        val progress = 100 - percentageConsumed.roundToInt()

                        if (progress <= 10) {
                            tvLitresLeft.setTextColor(
                                ContextCompat.getColor(
                                    this,
                                    R.color.appAlertTextColor
                                )
                            )
                            progressbar_litres.progressDrawable =
                                AppCompatResources.getDrawable(this, R.drawable.bg_progress_red)
                        } else {
                            tvLitresLeft.setTextColor(
                                ContextCompat.getColor(
                                    this,
                                    R.color.appColorBlue
                                )
                            )
                            progressbar_litres.progressDrawable =
                                AppCompatResources.getDrawable(this, R.drawable.bg_progress_purple)
                        }

                        progressbar_litres.progress = progress
                    } catch (e: Exception) {

                    }

                }
                // The plan's discount is kept for the savings share message and written into the
                // savings text.
                discount = res.body.lastPlanDetails.discount
                setupDiscountData(discount)
            } else {
                // Without lastPlanDetails the card is still shown, but the savings row is hidden
                // and the litres come straight from the body.
                layout_my_plan.visibility = View.VISIBLE
                rl_discount.visibility = View.GONE
                val consumedLitres = res.body.consumedLiters
                val totalLitres = res.body.consumableLiters
                val actualLitres = totalLitres - consumedLitres
                tvLitresLeft.text = "$actualLitres Litres left"
                tvTotalLitres.text = "out of $totalLitres litres"
                pendingLitres = actualLitres.toString()
                sessionManager.pendingLitres = pendingLitres

                // Same litres calculation as the plan branch: percentageConsumed is the consumed
                // percentage, and progress is 100 minus it. A 0/0 total gives NaN, which is left
                // to the catch below.
                val percentageConsumed = (consumedLitres.toDouble() / totalLitres.toDouble()) * 100
                try {
                    val progress = 100 - percentageConsumed.roundToInt()

                    if (progress <= 10) {
                        tvLitresLeft.setTextColor(
                            ContextCompat.getColor(
                                this,
                                R.color.appAlertTextColor
                            )
                        )
                        progressbar_litres.progressDrawable =
                            AppCompatResources.getDrawable(this, R.drawable.bg_progress_red)
                    } else {
                        tvLitresLeft.setTextColor(
                            ContextCompat.getColor(
                                this,
                                R.color.appColorBlue
                            )
                        )
                        progressbar_litres.progressDrawable =
                            AppCompatResources.getDrawable(this, R.drawable.bg_progress_purple)
                    }

                    progressbar_litres.progress = progress
                } catch (e: Exception) {

                }
                // On this path validity is computed locally from validUpto by getValidityDays. The
                // validity bar is not set here, so it stays at the 0 set above. Without validUpto,
                // the no-plan text replaces the plan row.
                if (res.body.validUpto != null) {
                    val days = getValidityDays(res.body.validUpto)
                    if (days.toString().startsWith("-")) {
                        val filterText = days.toString().removePrefix("-")
                        tvValidityDays.text = "$filterText days overdue"
                        tvValidityOfDays.visibility = View.INVISIBLE
                    } else {
                        tvValidityDays.text = "$days Days left"
                    }
                    pendingDays = days.toString()
                    sessionManager.pendingDays = pendingDays
                    if (days < 7) {
                        tvValidityDays.setTextColor(
                            ContextCompat.getColor(
                                mContext,
                                R.color.appAlertTextColor
                            )
                        )
                        progressbar_validity.progressDrawable =
                            AppCompatResources.getDrawable(mContext, R.drawable.bg_progress_red)
                    } else {
                        tvValidityDays.setTextColor(
                            ContextCompat.getColor(
                                mContext,
                                R.color.appColorBlue
                            )
                        )
                        progressbar_validity.progressDrawable =
                            AppCompatResources.getDrawable(mContext, R.drawable.bg_progress_purple)
                    }
                } else {
                    tv_no_plan.visibility = View.VISIBLE
                    ll_my_plan.visibility = View.INVISIBLE
                }
            }
        }
    }

    /**
     * Returns the days from now until the date at the start of the given text, plus one. Parsing
     * gives local midnight, and TimeUnit.DAYS.convert truncates toward zero: at 15:00, a date two
     * days ahead is 33 hours away, which is 1 day, so the result is 2. Today and tomorrow both
     * give 1, and yesterday is -39 hours, -1 day, so 0. If parsing fails, date stays null and the
     * !! below throws.
     */
    private fun getValidityDays(days: String): Long {
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.ROOT)
        var date: Date? = null
        try {
            date = simpleDateFormat.parse(days)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        val datePresent = Date()
        val difference: Long = date!!.time - datePresent.time
        return TimeUnit.DAYS.convert(difference, TimeUnit.MILLISECONDS) + 1
    }

    /**
     * Returns the days since the date at the start of the text, plus one, with the same
     * truncation: at 15:00, a date of today gives 1, yesterday 2, and two days ago 3. A failed
     * parse leaves date null, and the !! throws.
     */
    private fun getLastSyncDays(days: String): Long {
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.ROOT)
        var date: Date? = null
        try {
            date = simpleDateFormat.parse(days)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        val datePresent = Date()
        val difference: Long = (datePresent.time - date!!.time)
        return TimeUnit.DAYS.convert(difference, TimeUnit.MILLISECONDS) + 1
    }

    /**
     * Builds the savings message around the amount. The span colours the first occurrence of the
     * rupee amount, for example "₹450" for a discount of 450, in the positive colour without an
     * underline.
     */
    private fun setupDiscountData(discount: Int) {
        val fullText =
            "Awesome! You've saved ₹$discount\nby choosing AquaNova purifier over\nbranded water cans. Your pocket\nand the planet are thanking you! \uD83E\uDD29"
        val discountText = "₹$discount"
        val spannableString = SpannableString(fullText)
        val clickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = ContextCompat.getColor(mContext, R.color.appPositiveTextColor)
                ds.isUnderlineText = false
            }
        }

        val startIndex = fullText.indexOf(discountText)
        val endIndex = startIndex + discountText.length
        spannableString.setSpan(
            clickableSpan,
            startIndex,
            endIndex,
            0
        )

        tvMyPlanData.text = spannableString
    }

    /**
     * Uses integer arithmetic: with 30 total days and 12 left, (18 * 100) / 30 is 60, so the bar
     * shows 40. A total of 0 throws ArithmeticException, which is caught and leaves the bar at 0.
     * Overdue counts give values below 0, such as -16 for -5 of 30, which ProgressBar clamps to
     * its minimum.
     */
    private fun setProgressBasedOnDaysLeft(daysLeft: Int, totalDays: Int) {
        try {
            val percentLeft = ((totalDays - daysLeft) * 100 / totalDays)
            val actualProgress = 100 - percentLeft
            progressbar_validity.progress = actualProgress
        } catch (e: ArithmeticException) {

        }
    }

    /**
     * Limits the store update check to once per day, as given by DateHelper.getCurrentDate. When
     * the stored date is empty or differs from today's, the check starts and today's date is
     * stored at once, before the asynchronous result arrives, so later device-detail responses
     * that day skip the check.
     */
    private fun showUpdateDialog() {
        currentDate = getDatePreference()

        if (currentDate.isEmpty()) {
            checkForAppUpdate()
            setDatePreference(DateHelper.getCurrentDate())
        } else if (currentDate != DateHelper.getCurrentDate()) {
            checkForAppUpdate()
            setDatePreference(DateHelper.getCurrentDate())
        }
    }

    /**
     * The !! throws if the session has no stored date at all, as opposed to an empty one.
     */
    private fun getDatePreference(): String {
        return sessionManager.date!!
    }

    private fun setDatePreference(datePreference: String) {
        sessionManager.date = datePreference
    }

    private fun checkForAppUpdate() {
        appUpdateManager = AppUpdateManagerFactory.create(applicationContext)

        val appUpdateInfo: Task<AppUpdateInfo> = appUpdateManager!!.appUpdateInfo
        appUpdateInfo.addOnSuccessListener { info ->
            if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                || info.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS
            ) {
                if (info.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                    val dialog = Dialog(context, R.style.CustomDialogThemeLightBg)
                    dialog.setContentView(R.layout.dialog_update_app)
                    dialog.setCancelable(false)
                    val update = dialog.findViewById<AppCompatButton>(R.id.btn_update)
                    update.setOnClickListener {
                        val intent = Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + context.packageName)
                        )
                        context.startActivity(intent)
                        dialog.dismiss()
                    }
                    val imageView = dialog.findViewById<ImageView>(R.id.cross_button)
                    imageView.setOnClickListener { dialog.dismiss() }
                    if (isValid(context as Activity)) dialog.show()
                }
            }
        }
    }

    /**
     * Stores the installed versionName in the session for the appver field of the device details
     * request; a missing version makes !! throw.
     */
    private fun getCurrentAppVersion() {
        val pm = this.packageManager
        var pInfo: PackageInfo? = null
        try {
            pInfo = pm.getPackageInfo(this.packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        val version = pInfo?.versionName
        sessionManager.setCurrentVersion(version!!)
    }

    /**
     * Handles only a tap on a water test parameter with the REPORT_DETAILS operation. A details
     * bottom sheet is created, newInstance is called on it with the item, and the sheet is shown
     * and then made non-cancelable.
     */
    override fun adapterOnclick(
        itemData: Any,
        pos: Int,
        view: Any,
        op: String,
        date: Any,
    ) {
        if (itemData is CustomerWaterTestReportRes.Body.TestParameter && view is View) {
            if (op == Constants.REPORT_DETAILS) {
                val reportDetailsBottomSheetFragment = WaterReportDetailsBottomSheetFragment()
                reportDetailsBottomSheetFragment.newInstance(itemData)
                reportDetailsBottomSheetFragment.show(
                    supportFragmentManager,
                    reportDetailsBottomSheetFragment.tag
                )
                reportDetailsBottomSheetFragment.isCancelable = false
            }
        }
    }

    /**
     * After the default back handling, finishAffinity also finishes the activities below this one
     * in the task that share its affinity, so going back from the home screen closes the whole
     * stack.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        finishAffinity()
    }

    /**
     * Forwards configuration changes to the in-app helper.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        MoEInAppHelper.getInstance().onConfigurationChanged()
    }
}
