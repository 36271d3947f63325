/*
 * Runs the app's home screen. A login check starts a customer-details request, and the response
 * either sends the user on to KYC, welcome or device-list screens or fills the home card with
 * purifier data. Every presenter request comes back through an IHomeView callback, which updates
 * views and writes values into SessionManager. The flags rechargeDue, syncPending and
 * wifiConnection are set by separate callbacks, and showAlert merges them into one alert card. The
 * BLE-details callback stores unlimited and only then requests PID details, so the litres display
 * reads the value from the same round. onResume runs its own WiFi or BLE status check on every
 * return to the screen.
 */
package brinovex.com.prime.screens.home

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import com.moe.pushlibrary.MoEHelper
import com.moengage.inapp.MoEInAppHelper
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_base.bottom_navigation
import kotlinx.android.synthetic.main.activity_home_screen.*
import kotlinx.android.synthetic.main.dialog_show_popup.*
import kotlinx.android.synthetic.main.dialog_update_app.btn_update
import theflyy.com.flyy.Flyy
import brinovex.com.prime.R
import brinovex.com.prime.customviews.MultiStateView
import brinovex.com.prime.models.BIDStatusRes
import brinovex.com.prime.models.BleDetailsRes
import brinovex.com.prime.models.CommonResStructure
import brinovex.com.prime.models.CustomerDetailsRes
import brinovex.com.prime.models.PIDDetailRes
import brinovex.com.prime.models.SyncCommandsRes
import brinovex.com.prime.models.UpdateOrderRes
import brinovex.com.prime.models.input.BIDStatusIp
import brinovex.com.prime.models.input.UpdateDataCheckIP
import brinovex.com.prime.screens.NavigationForConnectivityActivity
import brinovex.com.prime.screens.PopUpUrlActivity
import brinovex.com.prime.screens.SessionManager
import brinovex.com.prime.screens.account.AccountActivity
import brinovex.com.prime.screens.base.BaseActivity
import brinovex.com.prime.screens.bookservice.BookServiceActivity
import brinovex.com.prime.screens.devicelist.DeviceLIstActivity
import brinovex.com.prime.screens.kyc.KycActivity
import brinovex.com.prime.screens.myrecharges.MyRecharges
import brinovex.com.prime.screens.recharge.Recharge
import brinovex.com.prime.screens.referafriend.ReferAFriendActivity
import brinovex.com.prime.screens.report.ReportIssueActivity
import brinovex.com.prime.screens.rewardzone.RewardZoneActivity
import brinovex.com.prime.screens.support.SupportActivity
import brinovex.com.prime.screens.sync.SyncActivity
import brinovex.com.prime.screens.welcome.WelcomeScreenActivity
import brinovex.com.prime.utils.CommonUtils
import brinovex.com.prime.utils.DateHelper
import brinovex.com.prime.utils.toast
import kotlin.math.roundToInt

/**
 * Serves as the presenter's view and as the one click listener for the buttons that init
 * registers, so onClick tells them apart by view id.
 */
class HomeScreenActivity : BaseActivity(), IHomeView, View.OnClickListener {
    lateinit var mContext: Context
    lateinit var sessionManager: SessionManager
    lateinit var presenter: IHomePresenter
    /**
     * Built in init with the connect message, but a refresh tap replaces it with a generic
     * progress dialog. showMsg, showBidStatus, showUpdatedDataCheckRes and showPetBenefitsRes
     * dismiss whichever instance is current.
     */
    lateinit var progress: Dialog
    /**
     * Set only by a tap on the connect button and cleared on the failed-status path. While true,
     * getWifiBotStatus shows the progress dialog and a failed status opens the connectivity
     * screen.
     */
    private var buttonClicked: Boolean = false
    private var appUpdateManager: AppUpdateManager? = null
    lateinit var currentDate: String
    /**
     * These three flags hold 0 or 1 and are read only by showAlert, which checks them in a fixed
     * priority order.
     */
    private var rechargeDue: Int = 0
    private var syncPending: Int = 0
    private var wifiConnection: Int = 0
    private var serviceDue: Int = 0
    /**
     * Written from the BLE-details response before PID details are requested, then read in
     * showPidDetails to choose between the unlimited bar and the litres bar.
     */
    private var unlimited: Boolean = false
    /**
     * Built in init as the OS release and device model joined by a hyphen, and sent as the
     * androidver field of the BLE-details request.
     */
    private var androidVer: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflates the home layout into BaseActivity's fragment_layout container, so the base
        // activity's toolbar and app bar are hidden below.
        layoutInflater.inflate(
            R.layout.activity_home_screen,
            findViewById(R.id.fragment_layout)
        )
        toolbar!!.visibility = View.GONE
        appbar!!.visibility = View.GONE
        init()
    }

    /**
     * Runs on create and again from error_button, a successful updated-data check and a successful
     * pet-benefits response. Each run rebuilds the session manager, presenter and progress dialog
     * and starts a fresh customer-details request.
     */
    private fun init() {
        mContext = this
        sessionManager = SessionManager(mContext)
        androidVer = Build.VERSION.RELEASE + "-" + Build.MODEL
        // Must run before any BLE-details request, because getBLEDetails reads
        // sessionManager.currentVersion with !!.
        getCurrentAppVersion()
        presenter = HomePresenter(this)
        progress = CommonUtils.customProgressDialog(
            this,
            "Please wait...trying to connect to your purifier..."
        )
        // When the user is logged out, checkLogin runs, the screen finishes and init returns
        // before any presenter request is made.
        if (!sessionManager.isLoggedIn()) {
            sessionManager.checkLogin()
            finish()
            return
        } else
            multistateview.setViewState(MultiStateView.VIEW_STATE_LOADING)
        // The request goes out before the first-time check, so it is sent on both branches below.
        getCustomerDetails()
        // When checkFirstTime is true the user is logged out and this screen closes, with no click
        // listeners registered.
        if (sessionManager.checkFirstTime()) {
            logout()
            finish()
        } else {
            // The phone number from the session is used as the user key for Flyy.
            Flyy.setUser(sessionManager.phno) {
                Log.d("Flyy User", "user created on flyy")
            }
            Flyy.setUsername(sessionManager.name)
            iv_purifier_refresh.setOnClickListener(this)
            btn_sync_now.setOnClickListener(this)
            btn_connect_now.setOnClickListener(this)
            btn_recharge.setOnClickListener(this)
            error_button.setOnClickListener(this)
            iv_review_us.setOnClickListener(this)
        }
    }

    private fun getCustomerDetails() {
        presenter.getCustomerDetails(sessionManager.newCustId.toString())
    }

    /**
     * Applies the routing checks in order: KYC redirect, then the welcome flag, then whether a
     * purifier is set. Each redirect clears the task and finishes this screen. Only when all three
     * pass does the home card appear and three independent requests start. A response with success
     * false sets the content state but leaves ll_home hidden.
     */
    override fun showCustomerDetails(res: CustomerDetailsRes) {
        multistateview.setViewState(MultiStateView.VIEW_STATE_CONTENT)
        if (res.success) {
            if (res.body.redirect_flag == "KYC") {
                val intent = Intent(this, KycActivity::class.java)
                // CLEAR_TASK with NEW_TASK leaves the target as the only activity, so Back cannot
                // return here.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
                finish()
            } else {
                if (!sessionManager.customerWelcomeCheck!!) {
                    val intent = Intent(this, WelcomeScreenActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(intent)
                    finish()
                } else {
                    if (!sessionManager.isPurifierSet) {
                        val intent = Intent(this, DeviceLIstActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                        startActivity(intent)
                        finish()
                    } else {
                        ll_home.visibility = View.VISIBLE
                        // These three requests finish in any order. getBLEDetails switches to
                        // loading again, and showPidDetails later switches back to content.
                        getBLEDetails(sessionManager.machineID!!)
                        getLastSyncDate(sessionManager.machineID!!)
                        getGeneralServiceDue()
                    }
                }
            }
        }
    }

    /**
     * Pushes the session identity to the in-app messaging helper on every start. Each field is
     * read with !!, so a null phone, name or email throws here.
     */
    override fun onStart() {
        super.onStart()

        MoEHelper.getInstance(context).setUniqueId(sessionManager.phno!!)
        MoEHelper.getInstance(context).setFirstName(sessionManager.name!!)
        MoEHelper.getInstance(context).setNumber(sessionManager.phno!!)
        MoEHelper.getInstance(context).setEmail(sessionManager.email!!)
        nudge.initialiseNudgeView(this)
        MoEInAppHelper.getInstance().showInApp(context)

    }


    private fun getGeneralServiceDue() {
        presenter.getGeneralServiceDue(sessionManager.machineID!!)
    }

    private fun getCommands() {
        presenter.getBleCmdDetails(sessionManager.machineID!!, true)
    }

    /**
     * If the package lookup fails, pInfo stays null, version is null and the !! assignment throws.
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
        sessionManager.currentVersion = version!!
    }

    /**
     * Character.toChars returns one char for a BMP code point and a surrogate pair for a code
     * point above 0xFFFF, so the resulting string can be one or two chars long.
     */
    private fun getEmojiByUnicode(unicode: Int): String {
        return String(Character.toChars(unicode))
    }

    private fun getPidDetails(deviceCode: String) {
        presenter.getPidDetails(deviceCode)
    }

    /**
     * Sends the purifier id with the current app version and androidVer as a string map. The reply
     * arrives in showBleDetailsRes.
     */
    private fun getBLEDetails(deviceCode: String) {
        multistateview.setViewState(MultiStateView.VIEW_STATE_LOADING)
        val map = HashMap<String, String>()
        map["purifierid"] = deviceCode
        map["appver"] = sessionManager.currentVersion!!
        map["androidver"] = androidVer
        presenter.getBleDetails(map)
    }

    private fun getLastSyncDate(deviceCode: String) {
        presenter.getLastSyncDate(deviceCode)
    }

    /**
     * Shows the progress dialog only for a user tap, so the automatic check from onResume runs
     * without it. Both botID and connectivity are read with !!.
     */
    private fun getWifiBotStatus() {
        if (buttonClicked) {
            progress.show()
        }
        presenter.getBidStatus(
            BIDStatusIp(
                sessionManager.botID!!,
                sessionManager.connectivity!!
            )
        )
    }

    /**
     * This is the shared failure path. The error state exposes error_button, and tapping it re-runs
     * init.
     */
    override fun showMsg(string: String?) {
        if (progress.isShowing)
            progress.dismiss()
        multistateview.setViewState(MultiStateView.VIEW_STATE_ERROR)
        toast(string!!)
    }


    /**
     * With status OK, fills the greeting, stores the recharge and unlimited flags, may start the
     * store-update check, may show one popup and then requests PID details. With any other status,
     * shows a blocking dialog whose only button opens the device list, and PID details are not
     * requested.
     */
    override fun showBleDetailsRes(res: BleDetailsRes) {
        if (res.status == "OK") {
            val happyEmoji = getEmojiByUnicode(0x1F44B)
            tv_user.text = "Hi "+res.output.owner + " " + happyEmoji
            unlimited = res.output.isunltd
            val showRechargePage = res.output.showRechargePage
            val showpopup = res.output.showpopup
            val popUpText = res.output.popuptext
            val popuplink = res.output.popuplink
            val popuplinktext = res.output.popuplinktext
            // A value of 1 refreshes the alert at once, using whatever sync and WiFi flags earlier
            // callbacks have set.
            rechargeDue = res.output.showrecharge
            if (rechargeDue == 1)
                showAlert()
            sessionManager.showRechargePage = showRechargePage
            sessionManager.isUnlimited = unlimited
            if (popuplinktext != "Update Now") {
                showUpdateDialog()
            }
            // isFirstTime writes its flag on the first call. That call happens only once showpopup
            // is 1, so the flag is kept until a response brings a popup.
            if (showpopup == 1) {
                // The popup type depends on the link text. "Update Now" opens the link in an
                // external viewer, "Read More" opens it in PopUpUrlActivity, and any other text
                // shows an optional banner and routes the link to an in-app screen.
                if (isFirstTime()) {
                    val dialog = Dialog(context, R.style.CustomDialogThemeLightBg)
                    dialog.setContentView(R.layout.dialog_show_popup)
                    dialog.setCancelable(false)
                    dialog.btn_read_more.text = popuplinktext
                    dialog.read_text.text = popUpText
                    // The close icon is hidden, the dialog cannot be cancelled and the button does
                    // not dismiss it, so this popup stays up while the screen is shown.
                    if (popuplinktext == "Update Now") {
                        dialog.iv_cancel.visibility = View.INVISIBLE
                        dialog.btn_read_more.setOnClickListener {
                            val i = Intent(Intent.ACTION_VIEW, Uri.parse(popuplink))
                            startActivity(i)
                        }
                        // Showing a dialog on a finishing activity fails with a window token
                        // error, so each show is guarded.
                        if (!(context as Activity).isFinishing)
                            dialog.show()
                    } else if (popuplinktext == "Read More") {
                        dialog.btn_read_more.setOnClickListener {
                            val intent = Intent(context, PopUpUrlActivity::class.java)
                            intent.putExtra("url", popuplink)
                            context.startActivity(intent)
                            dialog.dismiss()
                        }
                        dialog.iv_cancel.setOnClickListener {
                            dialog.dismiss()
                        }
                        if (!(context as Activity).isFinishing)
                            dialog.show()
                    } else {
                        val popUpimage = res.output.popupimage
                        // The banner is shown only when an image URL is present. Otherwise it
                        // keeps its layout visibility.
                        if (popUpimage.length > 0) {
                            dialog.banner_image.visibility = View.VISIBLE
                            if (!(context as Activity).isFinishing)
                                CommonUtils.setImage(
                                    applicationContext,
                                    dialog.banner_image,
                                    popUpimage
                                )
                        }
                        if (popUpText.isEmpty()) {
                            dialog.read_text.visibility = View.GONE
                        }

                        dialog.btn_read_more.setOnClickListener {
                            // More specific paths are tested first: a link containing
                            // "/Account/MyRecharges" also contains "/Account", and
                            // "/Support/ReportAnIssue" also contains "/Support". A link that
                            // matches none of these only dismisses the dialog.
                            if (popuplink.contains("/Account/MyRecharges")) {
                                val intent = Intent(context, MyRecharges::class.java)
                                startActivity(intent)
                            } else if (popuplink.contains("/Account/BookFreeService")) {
                                val intent = Intent(context, BookServiceActivity::class.java)
                                startActivity(intent)
                            } else if (popuplink.contains("/Account")) {
                                val intent = Intent(context, AccountActivity::class.java)
                                startActivity(intent)
                            } else if (popuplink.contains("/Recharge/Plans")) {
                                val intent = Intent(context, Recharge::class.java)
                                startActivity(intent)
                            } else if (popuplink.contains("/LatestOffers/Refer")) {
                                val intent = Intent(context, ReferAFriendActivity::class.java)
                                startActivity(intent)
                            } else if (popuplink.contains("/Support/ReportAnIssue")) {
                                val intent = Intent(context, ReportIssueActivity::class.java)
                                startActivity(intent)
                            } else if (popuplink.contains("/Support")) {
                                val intent = Intent(context, SupportActivity::class.java)
                                startActivity(intent)
                            }
                            dialog.dismiss()
                        }
                        dialog.iv_cancel.setOnClickListener {
                            dialog.dismiss()
                        }
                        if (!(context as Activity).isFinishing)
                            dialog.show()
                    }

                }
            }
            // Requested after unlimited is stored, so showPidDetails uses the value from this
            // response.
            getPidDetails(sessionManager.machineID!!)
        } else {
            // The dialog cannot be cancelled, even by an outside touch, and has no close icon. The
            // button opens the device list without dismissing it.
            val dialog = Dialog(context, R.style.CustomDialogThemeLightBg)
            dialog.setContentView(R.layout.dialog_show_popup)
            dialog.setCancelable(false)
            dialog.setCanceledOnTouchOutside(false)
            val btn_read_more = dialog.findViewById<AppCompatButton>(R.id.btn_read_more)
            dialog.iv_cancel.visibility = View.INVISIBLE
            btn_read_more.text = "Update Purifier"
            btn_read_more.setOnClickListener {
                startActivity(Intent(this, DeviceLIstActivity::class.java))
            }
            val read_text = dialog.findViewById<AppCompatTextView>(R.id.read_text)
            read_text.text =
                "This purifier is uninstalled. Please scan and update your new purifier to do recharges and sync."
            if (!(context as Activity).isFinishing)
                dialog.show()
        }
    }

    /**
     * On success, clears the WiFi flag, styles the button as connected and asks for an updated
     * data check. On failure, sets the flag, restyles the button, and, only after a user tap,
     * clears buttonClicked and opens the connectivity flow.
     */
    override fun showBidStatus(res: BIDStatusRes) {
        if (!(context as Activity).isFinishing)
            progress.dismiss()
        if (res.success) {
            wifiConnection = 0
            showAlert()
            btn_connect_now.text = "Connected"
            btn_connect_now.setBackgroundResource(R.drawable.bg_home_stroke_purple)
            btn_connect_now.setTextColor(ContextCompat.getColor(context, R.color.color_blue))
            val input = UpdateDataCheckIP(
                sessionManager.machineID!!, true
            )
            // A successful result lands in showUpdatedDataCheckRes, which reruns init to reload
            // the whole screen.
            presenter.getUpdatedDataCheck(input)
        } else {
            wifiConnection = 1
            showAlert()
            btn_connect_now.setBackgroundResource(R.drawable.bg_home_blue)
            btn_connect_now.setTextColor(ContextCompat.getColor(context, R.color.colorWhite))
            if (buttonClicked) {
                btn_connect_now.text = "Connect to internet"
                buttonClicked = false
                startActivity(
                    Intent(
                        this,
                        NavigationForConnectivityActivity::class.java
                    ).putExtra("from", "home")
                )
                // Passing 0 for both animations makes the switch to the connectivity screen
                // instant.
                overridePendingTransition(0, 0)
            } else {
                btn_connect_now.text = "Connect to internet"
            }
        }
    }

    /**
     * Also handles the refresh tap. Only a success reloads through init, and a failure just closes
     * the dialog.
     */
    override fun showUpdatedDataCheckRes(res: BIDStatusRes) {
        if (!(context as Activity).isFinishing)
            progress.dismiss()
        if (res.success) {
            init()
        }
    }

    /**
     * A true body means service is due: the book-service button replaces the recharge button. The
     * value is stored in the session as "1" or "0".
     */
    override fun showGeneralServiceDue(res: UpdateOrderRes) {
        if (res.success) {
            serviceDue = if (res.body as Boolean)
                1
            else
                0
            if (serviceDue != 0) {
                btn_recharge.visibility = View.GONE
                btn_book_service.visibility = View.VISIBLE
                btn_book_service.setOnClickListener {
                    startActivity(Intent(this, BookServiceActivity::class.java))
                }
            } else {
                btn_recharge.visibility = View.VISIBLE
                btn_book_service.visibility = View.GONE
            }
            sessionManager.serviceDue = serviceDue.toString()
        }
    }

    override fun showBleCmdDetailsRes(res: SyncCommandsRes) {
        // syncPending is 1 only while commands are pending. showAlert runs either way, so a WiFi
        // or recharge message can still appear.
        syncPending = if (res.body.isNotEmpty()) 1 else 0
        showAlert()
    }

    /**
     * Switches back to content, stores connectivity and saves botID for later status checks. It
     * also fills the validity and litres views.
     */
    override fun showPidDetails(res: PIDDetailRes) {
        multistateview.setViewState(MultiStateView.VIEW_STATE_CONTENT)
        if (res.success) {
            tv_purifier_id.text = res.body.deviceCode
            val botId = res.body.botId
            sessionManager.connectivity = res.body.connectivity
            if (sessionManager.isBLE) {
                // For BLE, a 12-character id is split into colon-separated pairs, so
                // "A1B2C3D4E5F6" becomes "A1:B2:C3:D4:E5:F6". Ids of any other length are stored
                // unchanged.
                if (botId.length == 12) {
                    val botid =
                        botId.substring(0, 2) + ":" + botId.substring(2, 4) + ":" + botId.substring(
                            4,
                            6
                        ) + ":" +
                            botId.substring(6, 8) + ":" + botId.substring(8, 10) + ":" + botId.substring(
                        10,
                        12
                    )
                    sessionManager.botID = botid
                } else
                    sessionManager.botID = botId
            } else if (sessionManager.isWIFI) {
                sessionManager.botID = botId

                tv_wifi.text = res.body.lastNetwork

                // The connected-network row is shown only when a network name came back, and
                // nothing here hides it again.
                if (tv_wifi.text.toString().isNotEmpty()) {
                    ll_wifi_connected.visibility = View.VISIBLE
                }
            }

            // The raw date is written first only so the emptiness test can run. It is then
            // replaced by the day count.
            tv_days.text = res.body.validUpto
            if (!tv_days.text.isNullOrEmpty()) {
                val daysCount = getValidityDays(res.body.validUpto)
                tv_days.text = "$daysCount days"
                // Five days or fewer shows in red. For example, 5 days is red and 6 days is black.
                if (daysCount <= 5) {
                    tv_days.setTextColor(ContextCompat.getColor(mContext, R.color.home_colorRed))
                } else {
                    tv_days.setTextColor(ContextCompat.getColor(mContext, R.color.colorBlack))
                }
                getValidity(res.body.validUpto)
                tv_days_left_months.text = "left"
            }
            if (unlimited) {
                tv_litres_left.text = "Balance litres - " + "Unlimited"
                tv_litres_left_total.visibility = View.GONE
                progressbar_litres.progress = 100
                progressbar_litres.indeterminateDrawable =
                    ContextCompat.getDrawable(mContext, R.drawable.bg_progress_purple)
            } else {
                // For example, with 300 consumable and 75 consumed: 225 litres left, 25% used, the
                // bar is set to 75 and the red drawable is chosen.
                val litresLeft = res.body.consumableLiters - res.body.consumedLiters
                tv_litres_left.text = litresLeft.toString() + " Litres"
                tv_litres_left_total.text =
                    "left out of " + res.body.consumableLiters + " litres"
                val percentageConsumed = (res.body.consumedLiters.toDouble() / res.body.consumableLiters * 100)
                // When both litre values are 0, it is NaN and roundToInt throws. The catch leaves
                // the bar unchanged.
                try {
                    progressbar_litres.progress = 100 - percentageConsumed.roundToInt()
                } catch (e: Exception) {
                }
                // When both litre values are 0, the NaN comparison is false and the purple
                // drawable is used.
                if (percentageConsumed <= 25)
                    progressbar_litres.indeterminateDrawable =
                        ContextCompat.getDrawable(mContext, R.drawable.bg_progress_red)
                else
                    progressbar_litres.indeterminateDrawable =
                        ContextCompat.getDrawable(mContext, R.drawable.bg_progress_purple)
            }
        }
    }

    /**
     * Closes the current progress dialog and shows the server message. A success reloads the
     * screen through init.
     */
    override fun showPetBenefitsRes(res: CommonResStructure) {
        progress.dismiss()
        if (res.success) {
            toast(res.message)
            init()
        } else {
            toast(res.message)
        }
    }

    /**
     * Expects "yyyy-MM-dd". One formatter parses the string, and each formatter is then switched
     * to a single field. A value with month 03 and day 09 shows as "09 Mar" followed by the year.
     * A parse failure throws here, because nothing catches it.
     */
    private fun getValidity(validUpTo: String) {
        val s = SimpleDateFormat("yyyy-MM-dd", Locale.ROOT)
        val m = SimpleDateFormat("yyyy-MM-dd", Locale.ROOT)
        val y = SimpleDateFormat("yyyy-MM-dd", Locale.ROOT)
        val myDateD = s.parse(validUpTo)
        s.applyPattern("dd")
        m.applyPattern("MM")
        y.applyPattern("yyyy")
        val dayD = s.format(myDateD!!)
        val month = m.format(myDateD)
        val year = y.format(myDateD)
        val monthToGo = theMonth(month.toInt());
        tv_validity.text = "$dayD $monthToGo $year"
    }

    /**
     * Takes a 1-based month: 1 gives "Jan" and 12 gives "Dec". Any value outside 1 to 12 throws
     * ArrayIndexOutOfBoundsException.
     */
    private fun theMonth(month: Int): String {
        val monthNames = arrayOf(
            "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul",
            "Aug", "Sep", "Oct", "Nov", "Dec"
        )
        return monthNames[month - 1]
    }

    /**
     * Parses the date as midnight in the device's default zone and subtracts the current time.
     * TimeUnit.convert truncates toward zero, and one day is then added. An expiry 36 hours ahead
     * gives 1 + 1 = 2. One that passed 12 hours ago gives 0 + 1 = 1. If parsing fails, myDateD is
     * null and the !! throws.
     */
    private fun getValidityDays(days: String): Long {
        val s = SimpleDateFormat("yyyy-MM-dd", Locale.ROOT)
        val myDateD: Date? = try {
            s.parse(days)
        } catch (e: ParseException) {
            e.printStackTrace()
            null
        }
        val daysLeft = myDateD!!.time - Date().time
        val diff = TimeUnit.DAYS.convert(daysLeft, TimeUnit.MILLISECONDS) + 1
        return diff
    }

    /**
     * The suffix ".000+00:00" contains no pattern letters, so it must appear literally in the
     * text. The time fields are read in the device's default zone. The label prefix comes from the
     * BLE or WiFi string resource.
     */
    override fun showLastSyncDate(res: CommonResStructure) {
        if (res.success) {
            val s = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.000+00:00", Locale.ROOT)
            val myDateD = s.parse(res.body)
            s.applyPattern("dd")
            val dayD = s.format(myDateD!!)
            s.applyPattern("MM")
            val month = s.format(myDateD)
            s.applyPattern("yyyy")
            val year = s.format(myDateD)
            val monthToGo = theMonth(month.toInt())
            val textToShow =
                "${if (sessionManager.isBLE) getString(R.string.last_sync) else if (sessionManager.isWIFI) getString(
                    R.string.last_connected
                ) else Unit} $dayD $monthToGo $year"
            tv_last_sync.text = textToShow
        } else {
            tv_last_sync.text = res.message
        }

    }

    /**
     * A connect tap sets buttonClicked before the status check, so that check shows progress and
     * can open the connectivity flow on failure. A refresh tap replaces the progress dialog with a
     * generic one before requesting the updated data check.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.btn_connect_now -> {
                buttonClicked = true
                getWifiBotStatus()
            }
            R.id.btn_sync_now -> {
                startActivity(Intent(this, SyncActivity::class.java).putExtra("source", "home"))
            }
            R.id.btn_recharge -> {
                startActivity(Intent(this, Recharge::class.java))
            }
            R.id.pet_rewards -> {
                startActivity(Intent(this, RewardZoneActivity::class.java))
            }
            R.id.iv_purifier_refresh -> {
                progress = CommonUtils.progressDialog(this)
                progress.show()
                presenter.getUpdatedDataCheck(
                    UpdateDataCheckIP(
                        sessionManager.machineID!!, true
                    )
                )
            }
            R.id.error_button -> {
                init()
            }
        }

    }


    /**
     * The Play Core update query runs asynchronously. An available or developer-triggered update
     * that allows the flexible type shows a custom dialog whose button opens the app's store page
     * through a market URI.
     */
    private fun checkForAppUpdate() {
        // Creates instance of the manager.
        appUpdateManager = AppUpdateManagerFactory.create(applicationContext)
        // Returns a task that checks for an update.
        val appUpdateInfoTask = appUpdateManager!!.appUpdateInfo

        appUpdateInfoTask.addOnSuccessListener { appUpdateInfo ->
            // Checks that the platform will allow the specified type of update.
            if ((appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                        || appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS)
                && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)
            ) {
                val dialog = Dialog(context, R.style.CustomDialogThemeLightBg)
                dialog.setContentView(R.layout.dialog_update_app)
                dialog.setCancelable(false)
                dialog.btn_update.setOnClickListener {
                    context.startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + context.packageName)
                        )
                    )
                    dialog.dismiss()
                }
                dialog.iv_cancel.setOnClickListener {
                    dialog.dismiss()
                }
                // The success listener can fire after the screen has started finishing, so the
                // dialog is shown only while the activity is alive.
                if (!(context as Activity).isFinishing)
                    dialog.show()
            }
        }
    }

    private fun logout() {
        sessionManager.logoutUser()
    }

    /**
     * Runs on every return to the screen, so coming back from the connectivity or sync screens
     * repeats the WiFi status check or the BLE command check. If the purifier is neither WiFi nor
     * BLE, no check is made.
     */
    override fun onResume() {
        super.onResume()
        showBottomNavigation()
        bottom_navigation.selectedItemId = R.id.action_home
        if (sessionManager.isWIFI) {
            btn_connect_now.visibility = View.VISIBLE
            iv_purifier_refresh.visibility = View.VISIBLE
            btn_sync_now.visibility = View.GONE
            // The plain label set here is later replaced by showLastSyncDate once the dated text
            // arrives.
            tv_last_sync.text = getString(R.string.last_connected)
            getWifiBotStatus()
        } else if (sessionManager.isBLE) {
            btn_sync_now.visibility = View.VISIBLE
            tv_last_sync.text = getString(R.string.last_sync)
            getCommands()
        }
    }

    /**
     * When none of the flags is 1, the card is hidden.
     */
    private fun showAlert() {
        if (syncPending == 1) {
            cv_alert.visibility = View.VISIBLE
            tv_message.text = "Device Not Synced"
            tv_msg.text =
                "You need to sync after you recharge or topup. Please go near your purifier and tap on the Sync button."
        } else if (wifiConnection == 1) {
            cv_alert.visibility = View.VISIBLE
            tv_message.text = "Device not connected"
            tv_msg.text =
                "You need to connect your purifier to the internet after you recharge or topup. Please tap on the Connect button."
        } else if (rechargeDue == 1) {
            cv_alert.visibility = View.VISIBLE
            tv_message.text = "Recharge Due"
            tv_msg.text =
                "Oops ! Looks like your purifier needs a recharge soon! Please recharge to keep it running."
        } else {
            cv_alert.visibility = View.GONE
        }

    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        //Pass the onConfigurationChanged() to MoEInAppHelper instance
        MoEInAppHelper.getInstance().onConfigurationChanged()
    }
    /**
     * An absent key reads as true and is then written as false. After that, every call returns
     * false until the preferences are cleared.
     */
    private fun isFirstTime(): Boolean {
        val preferences = getSharedPreferences("DrinkPrime", MODE_PRIVATE)
        val ranBefore = preferences.getBoolean("RanFirstTime", true)
        if (ranBefore) {
            val editor = preferences.edit()
            editor.putBoolean("RanFirstTime", false)
            editor.apply()
        }
        return ranBefore
    }

    /**
     * Uses the same preferences file and the same read-then-clear logic as isFirstTime, but with
     * its own key.
     */
    private fun isWifiCheckFirstTime(): Boolean {
        val preferences = getSharedPreferences("DrinkPrime", MODE_PRIVATE)
        val ranBefore = preferences.getBoolean("WifiCheckFirstTime", true)
        if (ranBefore) {
            val editor = preferences.edit()
            editor.putBoolean("WifiCheckFirstTime", false)
            editor.apply()
        }
        return ranBefore
    }

    /**
     * Stored directly in the session's date field. The getter throws if that field is null.
     */
    private var datePreference : String
        get() = sessionManager.date!!
        set(value) {
            sessionManager.date = value
        }

    /**
     * Limits the store update check to once per calendar day, as reported by
     * DateHelper.getCurrentDate().
     */
    private fun showUpdateDialog() {
        currentDate = datePreference
        if (currentDate.isEmpty()) {
            checkForAppUpdate()
            // The date is saved as soon as the asynchronous query starts, so a query that later
            // fails still counts as that day's check.
            datePreference = DateHelper.getCurrentDate()
        } else if (currentDate != DateHelper.getCurrentDate()) {
            checkForAppUpdate()
            datePreference = DateHelper.getCurrentDate()
        }
    }

    /**
     * finishAffinity closes every activity in this task, so Back exits the app instead of
     * returning to an earlier screen.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        finishAffinity()
    }
}
