/*
 * Renders the home screen for a logged-in user with a purifier, loading its usage, validity and
 * sync data through an IHomePresenter. Loading is a callback chain: onResume calls
 * getGeneralServiceDue, its reply in showGeneralServiceDue stores the service flag and calls
 * getDetails, and that reply in showBleDetailsRes fills the views, starts a once-a-second
 * last-sync ticker and picks popups and action buttons. The refresh button and the error view
 * re-enter the chain, while the wifi setup row runs a separate bot status check answered in
 * showBidStatus. SessionManager holds the state shared across these steps, and two one-shot flags
 * live in shared preferences.
 */
package brinovex.com.prime.screens.home

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.firebase.messaging.FirebaseMessaging
import com.moe.pushlibrary.MoEHelper
import com.moengage.core.Properties
import com.moengage.core.analytics.MoEAnalyticsHelper
import com.moengage.firebase.MoEFireBaseHelper
import com.moengage.inapp.MoEInAppHelper
import com.moengage.widgets.NudgeView

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.TimeUnit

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
import brinovex.com.prime.screens.MainActivity
import brinovex.com.prime.screens.PopUpUrlActivity
import brinovex.com.prime.screens.SessionManager
import brinovex.com.prime.screens.account.AccountActivity
import brinovex.com.prime.screens.base.BaseActivity
import brinovex.com.prime.screens.bookservice.BookServiceActivity
import brinovex.com.prime.screens.devicelist.DeviceLIstActivity
import brinovex.com.prime.screens.faq.FAQActivity
import brinovex.com.prime.screens.myrecharges.MyRecharges
import brinovex.com.prime.screens.orderpid.RegisterActivity
import brinovex.com.prime.screens.recharge.Recharge
import brinovex.com.prime.screens.referafriend.ReferAFriendActivity
import brinovex.com.prime.screens.report.ReportIssueActivity
import brinovex.com.prime.screens.rewardzone.RewardZoneActivity
import brinovex.com.prime.screens.support.SupportActivity
import brinovex.com.prime.screens.sync.SyncActivity
import brinovex.com.prime.screens.terms_of_service.TermsOfServiceActivity
import brinovex.com.prime.screens.trackmytickets.TrackMyTicketsActivity
import brinovex.com.prime.screens.wificooncheck.WifiConnectionCheckActivity
import brinovex.com.prime.utils.Command
import brinovex.com.prime.utils.CommonUtils
import brinovex.com.prime.utils.DatabaseHandler
import brinovex.com.prime.utils.DateHelper
import brinovex.com.prime.utils.setDrawableLeft
import brinovex.com.prime.utils.toast

/**
 * Acts as the IHomeView for HomePresenter, which answers each request through one of the show
 * methods below. It is also the click listener for the sync icon, error button, validity row, wifi
 * setup row and refresh button registered in onCreate.
 */
class ConnectedBLEActivity : BaseActivity(), IHomeView, View.OnClickListener {
    /**
     * Purifier id, read from the session in onCreate. Every presenter request here sends it with a
     * non-null assertion, so it must be set before the first resume.
     */
    internal var machineid: String? = null
    internal var custid: String? = null
    /**
     * Service-due flag: 1 when the last showGeneralServiceDue reply succeeded with a true body, 0
     * when it succeeded with false. A failed reply keeps the previous value. It selects the
     * maintenance branch of the action buttons.
     */
    private var serviceDue = 0
    lateinit var session: SessionManager
    /**
     * Created on the thread that builds the activity, which is the main thread, so the last-sync
     * Runnable posted here updates views on that thread.
     */
    private val handler = Handler()
    /**
     * The latest last-sync ticker built by showBleDetailsRes. onPause removes it from handler.
     */
    private var refresh: Runnable? = null
    private var presenter: IHomePresenter? = null
    /**
     * Connecting dialog created in onCreate. It is shown for the refresh button and for wifi
     * checks started by a tap, and dismissed by the matching reply or by showMsg.
     */
    lateinit var progress: Dialog
    private lateinit var dbH: DatabaseHandler
    lateinit var currentDate: String
    /**
     * Android release and device model joined by a dash, set in onCreate and sent as androidver by
     * getDetails.
     */
    private var androidVer = ""
    private var areNotificationsEnabled = false
    /**
     * A new manager is created on each checkForAppUpdate call.
     */
    private var appUpdateManager: AppUpdateManager? = null
    /**
     * Set when the user taps the wifi setup row. It makes getWifiBotStatus show the progress
     * dialog and makes a failed reply open the wifi check screen; showBidStatus clears it on that
     * failure path.
     */
    private var buttonClicked = false

    /**
     * Builds the screen inside the BaseActivity container, then checks login, first-time session
     * and purifier state, in that order. Each failing check returns before machineid is read or
     * any listener is set, so the rest of the setup can assume a logged-in user with a purifier.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflates this layout into the base activity's fragment_layout container instead of
        // calling setContentView, so the base activity's own layout stays around it.
        layoutInflater.inflate(
            R.layout.activity_connectedble,
            findViewById<LinearLayout>(R.id.fragment_layout)
        )

        toolbar!!.visibility = View.GONE
        appbar!!.visibility = View.GONE
        dbH = DatabaseHandler(this)
        presenter = HomePresenter(this)
        findViewById<AppCompatTextView>(R.id.btn_book_service).isSelected = true
        findViewById<AppCompatTextView>(R.id.btn_validity_over).isSelected = true
        val bookServiceButton = findViewById<AppCompatTextView>(R.id.btn_book_service)
        bookServiceButton.setDrawableLeft(R.drawable.ic_caution)

        session = SessionManager(applicationContext)
        // When the user is not logged in, session.checkLogin runs and this screen closes.
        if (!session.isLoggedIn) {
            session.checkLogin()
            finish()
            return
        }

        // A first-time session is logged out and this screen closes without setup.
        if (session.checkFirstTime()) {
            logout()
            finish()
            return
        }

        // Without a chosen purifier the user is sent to the device list. CLEAR_TASK together with
        // NEW_TASK empties the task first, so back cannot return here.
        if (!session.isPurifierSet) {
            val intent = Intent(this, DeviceLIstActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            overridePendingTransition(0, 0)
            startActivity(intent)
            finish()
            return
        }

        // Read only after all three checks above have passed.
        machineid = session.machineID
        custid = session.custId

        // GSM purifiers hide the sync text. INVISIBLE keeps its space in the layout, and onClick
        // also ignores the sync icon for them.
        if (session.isGSM) {
            findViewById<AppCompatTextView>(R.id.tv_sync).visibility = View.INVISIBLE
        }

        // Only one of the two rows is made visible: wifi purifiers get the setup row and refresh
        // button, and all others get the sync row.
        if (session.isWIFI) {
            findViewById<LinearLayout>(R.id.ll_wifi_setup).visibility = View.VISIBLE
            findViewById<AppCompatButton>(R.id.btn_refresh).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.ll_sync).visibility = View.VISIBLE
        }

        findViewById<Button>(R.id.error_button).setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.iv_sync).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_wifi_setup).setOnClickListener(this)
        findViewById<AppCompatButton>(R.id.btn_refresh).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_validity).setOnClickListener(this)
        findViewById<AppCompatTextView>(R.id.tv_purifier_id).text = machineid.toString()
        // For example, release 13 on model M1 gives "13-M1".
        androidVer = Build.VERSION.RELEASE + "-" + Build.MODEL

        // Must run before getDetails, which sends session.currentVersion with a non-null
        // assertion.
        getCurrentAppVersion()

        // Created here, before any click or wifi check can show it.
        progress = CommonUtils.customProgressDialog(
            this,
            "Please wait...trying to connect to your purifier..."
        )
        // For wifi, the last stored status is shown at once. The live bot check runs automatically
        // only on the first read of the WifiCheckFirstTime flag for this install; after that it
        // runs only when the setup row is tapped.
        if (session.connectivity == "WIFI") {
            findViewById<AppCompatTextView>(R.id.tv_wifi_status).text = session.wifiCheck
            if (isWifiCheckFirstTime) {
                getWifiBotStatus()
            }
        }
        // Registers the session phone number and name with Flyy. The callback only logs.
        Flyy.setUser(session.phno) { Log.d("Flyy User", "user created on flyy") }
        Flyy.setUsername(session.name)
        findViewById<AppCompatImageView>(R.id.iv_review_us).setOnClickListener {
            startActivity(Intent(this@ConnectedBLEActivity, RewardZoneActivity::class.java))
        }
    }

    /**
     * Pushes the session's phone, name and email to MoEngage on every start, with each value
     * asserted non-null. It then initialises the nudge view and asks MoEngage to show any pending
     * in-app message.
     */
    override fun onStart() {
        super.onStart()
        MoEHelper.getInstance(context).setUniqueId(session.phno!!)
        MoEHelper.getInstance(context).setFirstName(session.name!!)
        MoEHelper.getInstance(context).setNumber(session.phno!!)
        MoEHelper.getInstance(context).setEmail(session.email!!)
        findViewById<NudgeView>(R.id.nudge).initialiseNudgeView(this)
        MoEInAppHelper.getInstance().showInApp(context)
    }

    /**
     * Fetches the Firebase messaging token asynchronously. On success, a non-null token is logged,
     * saved through CommonUtils and handed to MoEngage for push. This runs on every resume, so the
     * current token is sent again each time the user returns to this screen.
     */
    private fun getDeviceToken() {
        FirebaseMessaging.getInstance().token.addOnSuccessListener { token ->
            if (token != null) {
                val msg = getString(R.string.msg_token_fmt, token)
                Log.d("msg", msg)
                CommonUtils.saveDeviceToken(token)
                MoEFireBaseHelper.getInstance()
                    .passPushToken(applicationContext, token)
            }
        }
    }

    /**
     * Dispatches taps from the views registered in onCreate. Any other id is ignored.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.iv_sync -> {
                if (!session.isGSM) {
                    startActivity(Intent(this, SyncActivity::class.java))
                }
            }
            // Retries from the error state set by showMsg by restarting the load chain.
            R.id.error_button -> getGeneralServiceDue()
            R.id.rl_validity -> startActivity(Intent(this, Recharge::class.java))
            // Marks the check as started by the user, so progress is shown and a failure opens the
            // wifi check screen.
            R.id.ll_wifi_setup -> {
                buttonClicked = true
                getWifiBotStatus()
            }
            // Asks the server for an updated data check on this purifier. A successful reply
            // re-runs the whole load chain through showUpdatedDataCheckRes.
            R.id.btn_refresh -> {
                progress.show()
                val updateDataCheckIp = UpdateDataCheckIP(machineid!!, true)
                presenter!!.getUpdatedDataCheck(updateDataCheckIp)
            }
        }
    }

    /**
     * Requests bot status for the session bot id and connectivity, both asserted non-null; the
     * reply arrives in showBidStatus. The progress dialog appears only for tapped checks, so the
     * automatic first check from onCreate runs silently.
     */
    private fun getWifiBotStatus() {
        if (buttonClicked)
            progress.show()
        val bidStatusIp = BIDStatusIp(session.botID!!, session.connectivity!!)
        presenter!!.getBidStatus(bidStatusIp)
    }

    /**
     * Handles the bot status reply. It dismisses progress unless the activity is finishing, then
     * records the status text in session.wifiCheck, which onCreate shows on the next creation
     * before any new check runs.
     */
    override fun showBidStatus(res: BIDStatusRes) {
        if (!(context as Activity).isFinishing) {
            progress.dismiss()
        }
        if (res.success) {
            // On success the setup row background becomes transparent and "Connected" is stored.
            findViewById<AppCompatTextView>(R.id.tv_wifi_status).text = "Connected"
            findViewById<LinearLayout>(R.id.ll_wifi_setup).setBackgroundColor(
                ContextCompat.getColor(
                    context,
                    android.R.color.transparent
                )
            )
            session.wifiCheck = "Connected"
        } else {
            // A failed tapped check opens the wifi connection screen with from=home and clears
            // buttonClicked. A failed automatic check only updates the text.
            if (buttonClicked) {
                findViewById<AppCompatTextView>(R.id.tv_wifi_status).text = "Connect to wifi"
                session.wifiCheck = "Connect to wifi"
                buttonClicked = false
                startActivity(
                    Intent(this, WifiConnectionCheckActivity::class.java).putExtra(
                        "from",
                        "home"
                    )
                )
                overridePendingTransition(0, 0)
            } else {
                findViewById<AppCompatTextView>(R.id.tv_wifi_status).text = "Connect to wifi"
                session.wifiCheck = "Connect to wifi"
            }
        }
    }

    /**
     * Reply to the refresh button. Success reloads service due and details; failure toasts the
     * server message and leaves the screen unchanged.
     */
    override fun showUpdatedDataCheckRes(res: BIDStatusRes) {
        if (!(context as Activity).isFinishing) {
            progress.dismiss()
        }
        if (res.success) {
            getGeneralServiceDue()
        } else {
            toast(res.message)
        }
    }

    /**
     * Day of the last Play update check, kept in the session and written through
     * setDatePreference.
     */
    private val datePreference: String?
        get() = session.date

    private fun setDatePreference(s: String?) {
        session.date = s
    }

    /**
     * Reads the versionName of this package and stores it in the session, where getDetails reads
     * it.
     */
    private fun getCurrentAppVersion() {
        val packageManager = packageManager
        var packageInfo: PackageInfo? = null
        try {
            packageInfo = packageManager.getPackageInfo(packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        val currentVersion = packageInfo?.versionName
        session.setCurrentVersion(currentVersion!!)
    }

    /**
     * Limits the Play update check to once per value returned by DateHelper.getCurrentDate. An
     * empty stored value, or one that differs from today's, runs checkForAppUpdate and stores
     * today's value. A stored value equal to today's does nothing. For example, a value stored
     * yesterday lets the check run and saves today's value, so a second load on the same day skips
     * it.
     */
    private fun showUpdateDialog() {
        currentDate = datePreference!!
        if (currentDate.isEmpty()) {
            checkForAppUpdate()
            setDatePreference(DateHelper.getCurrentDate())
        } else {
            if (currentDate == DateHelper.getCurrentDate()) {
                //Do nothing
            } else {
                checkForAppUpdate()
                setDatePreference(DateHelper.getCurrentDate())
            }
        }
    }

    /**
     * Each resume reloads the screen through getGeneralServiceDue, re-reads whether notifications
     * are enabled and refreshes the push token. It also reselects the home tab, so the bottom bar
     * matches this screen after the user returns from another tab.
     */
    override fun onResume() {
        super.onResume()
        showBottomNavigation()
        getGeneralServiceDue()
        val compat = NotificationManagerCompat.from(context)
        areNotificationsEnabled = compat.areNotificationsEnabled()
        getDeviceToken()
        findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId =
            R.id.action_home
    }

    /**
     * The last-sync refresh stops while the screen is away; the next resume reloads the details,
     * which posts it again.
     */
    override fun onPause() {
        super.onPause()
        refresh?.let { handler.removeCallbacks(it) }
    }

    /**
     * Starts the load chain: it shows the loading state and asks for the service-due flag.
     * showGeneralServiceDue continues the chain.
     */
    private fun getGeneralServiceDue() {
        findViewById<MultiStateView>(R.id.multistateview).viewState = MultiStateView.VIEW_STATE_LOADING
        presenter!!.getGeneralServiceDue(machineid!!)
    }

    /**
     * Both branches call getDetails, so a failed service-due request never blocks the details;
     * only the success branch updates serviceDue and its session copy. For example, a success with
     * body true gives serviceDue 1 and a session value of "1".
     */
    override fun showGeneralServiceDue(res: UpdateOrderRes) {
        if (res.success) {
            serviceDue = if (res.body as Boolean) 1 else 0
            session.serviceDue = serviceDue.toString()
            getDetails(machineid)
        } else {
            getDetails(machineid)
        }
    }

    /**
     * Queries Play for update info. The dialog appears only when an update is available, or a
     * developer-triggered update is in progress, and the flexible update type is allowed. Nothing
     * is shown when the query fails or no update exists.
     */
    private fun checkForAppUpdate() {
        appUpdateManager =
            AppUpdateManagerFactory.create(applicationContext)

        val appUpdateInfoTask = appUpdateManager!!.appUpdateInfo
        appUpdateInfoTask.addOnSuccessListener { appUpdateInfo ->
            if ((appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                        || appUpdateInfo.updateAvailability()
                        == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS)
                && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)
            ) {
                val dialog1 = Dialog(context, R.style.CustomDialogThemeLightBg)
                dialog1.setContentView(R.layout.dialog_update_app)
                // Not cancelable, so only the update button or the close icon dismisses it.
                dialog1.setCancelable(false)

                val btn_update = dialog1.findViewById<AppCompatButton>(R.id.btn_update)
                btn_update.setOnClickListener {
                    context.startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + context.packageName)
                        )
                    )
                    dialog1.dismiss()
                }
                dialog1.findViewById<ImageView>(R.id.iv_close).setOnClickListener { dialog1.dismiss() }
                // The task can complete after the activity has started finishing; in that case the
                // dialog is not shown.
                if (!(context as Activity).isFinishing) {
                    dialog1.show()
                }
            }
        }
    }

    /**
     * appver comes from getCurrentAppVersion, androidver from onCreate. Both must be set before the
     * first resume.
     */
    private fun getDetails(purifierid: String?) {
        val map = HashMap<String, String>()
        map["purifierid"] = purifierid!!
        map["appver"] = session.currentVersion!!
        map["androidver"] = androidVer
        presenter!!.getBleDetails(map)
    }

    private fun getCmdDetails(purifierid: String?) {
        findViewById<MultiStateView>(R.id.multistateview).viewState = MultiStateView.VIEW_STATE_LOADING
        presenter!!.getBleCmdDetails(purifierid!!, true)
        val properties = Properties()
        properties.addAttribute("SyncTapped", "Clicked")
        MoEAnalyticsHelper.trackEvent(context, "SyncTapped", properties)
    }

    /**
     * Error path: closes progress if it is open and switches the multistate view to its error
     * state, where error_button retries through getGeneralServiceDue. It then toasts msg, which is
     * asserted non-null.
     */
    override fun showMsg(msg: String?) {
        if (progress.isShowing)
            progress.dismiss()
        findViewById<MultiStateView>(R.id.multistateview).viewState = MultiStateView.VIEW_STATE_ERROR
        toast(msg!!)
    }

    override fun showCustomerDetails(res: CustomerDetailsRes) {
    }

    override fun showPetBenefitsRes(res: CommonResStructure) {
    }

    override fun showPidDetails(res: PIDDetailRes) {
    }

    override fun showLastSyncDate(res: CommonResStructure) {
        TODO("Not yet implemented")
    }

    /**
     * Renders a details reply. With status OK it fills, in order, usage, owner, popups, sync text,
     * the last-sync ticker, validity, the balance bar and the action buttons. Any other status
     * shows a blocking dialog that sends the user to pick a new purifier. Validity parsing can
     * throw ParseException, which is declared here.
     */
    @Throws(ParseException::class)
    override fun showBleDetailsRes(res: BleDetailsRes) {
        if (res.status == "OK") {

            findViewById<MultiStateView>(R.id.multistateview).viewState = MultiStateView.VIEW_STATE_CONTENT
            val balance = res.output.balance
            val current = res.output.current
            val validity = res.output.validity
            val lastsync = res.output.lastsync
            val flowlimit = res.output.flowlimit
            val showrecharge = res.output.showrecharge
            val showtopup = res.output.showtopup
            val showpopup = res.output.showpopup
            val popuptext = res.output.popuptext
            val popuplink = res.output.popuplink
            val popuplinktext = res.output.popuplinktext
            val owner = res.output.owner
            val botver = res.output.botver
            val surveylink = res.output.surveylink
            val surveytext = res.output.surveyText
            val surveyButtontext = res.output.surveyButtonText
            val choiceimage = res.output.choiceimage
            val choicetext = res.output.choicetext
            val unltd = res.output.isunltd
            val chargePage = res.output.showRechargePage
            session.showRechargePage = chargePage
            session.isUnlimited = unltd

            // Unlimited plans show consumption alone; all other plans show it against flowlimit.
            if (unltd) {
                findViewById<AppCompatTextView>(R.id.tv_consumption).text =
                    "You’ve consumed $current litres so far!"
            } else {
                findViewById<AppCompatTextView>(R.id.tv_consumption).text =
                    "You’ve consumed $current litres out of $flowlimit litres!"
            }
            // Remaining litres, stored in the session. For example, flowlimit "100" and current
            // "40" give 60. Both values must be decimal integer strings, or parseInt throws
            // NumberFormatException.
            val litresCheck = Integer.parseInt(flowlimit) - Integer.parseInt(current)
            session.litresCheck = litresCheck
            // An empty owner hides the whole owner row.
            if (owner!!.isNotEmpty()) {
                findViewById<AppCompatTextView>(R.id.tv_owner_name).text = owner
            } else {
                findViewById<LinearLayout>(R.id.ll_owner).visibility = View.GONE
            }
            CommonUtils.saveBotVer(botver!!)
            // Rewrites the session service flag from the serviceDue value set by the preceding
            // showGeneralServiceDue.
            session.serviceDue = serviceDue.toString()
            // The Play update check runs for showpopup 0, and for showpopup 1 unless the popup
            // itself is an "Update Now" prompt. Any other showpopup value skips it. For example,
            // showpopup 1 with "Update Now" leaves the update prompt to the server popup alone.
            if ((showpopup == 1) && (popuplinktext != "Update Now")) {
                showUpdateDialog()
            } else if (showpopup == 0) {
                showUpdateDialog()
            }
            // isFirstTime is read only when a popup is requested, and the read itself clears the
            // stored flag. So the flag is kept until the first load that has showpopup == 1.
            if ((showpopup == 1) && isFirstTime) {
                // One dialog layout serves all three popup kinds, and popuplinktext chooses which
                // kind is built.
                val dialog1 = Dialog(context, R.style.CustomDialogThemeLightBg)
                dialog1.setContentView(R.layout.dialog_show_popup)
                dialog1.setCancelable(false)
                val read_more = dialog1.findViewById<AppCompatButton>(R.id.btn_read_more)
                read_more.text = popuplinktext
                dialog1.findViewById<AppCompatTextView>(R.id.read_text).text = popuptext

                // "Update Now": the close icon is hidden and the dialog is not cancelable. The
                // button opens popuplink without dismissing, so the dialog stays open.
                if (popuplinktext == "Update Now") {
                    dialog1.findViewById<ImageView>(R.id.iv_close).visibility = View.INVISIBLE
                    dialog1.findViewById<AppCompatButton>(R.id.btn_read_more)
                        .setOnClickListener {
                            startActivity(
                                Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse(popuplink)
                                )
                            )
                        }
                    if (!(context as Activity).isFinishing) {
                        dialog1.show()
                    }
                } else if (popuplinktext == "Read More") {
                    // "Read More" opens popuplink inside PopUpUrlActivity and then dismisses the
                    // dialog.
                    dialog1.findViewById<AppCompatButton>(R.id.btn_read_more)
                        .setOnClickListener {
                            run {
                                val intent = Intent(context, PopUpUrlActivity::class.java)
                                intent.putExtra("url", popuplink)
                                context.startActivity(intent)
                                dialog1.dismiss()
                            }
                        }
                    dialog1.findViewById<ImageView>(R.id.iv_close).setOnClickListener { dialog1.dismiss() }
                    if (!(context as Activity).isFinishing) {
                        dialog1.show()
                    }
                } else {
                    // Any other link text gets an optional banner from popupimage and hides the
                    // text view when popuptext is empty. The button then maps popuplink to an
                    // in-app screen.
                    val imageurl = res.output.popupimage
                    if (imageurl.isNotEmpty()) {
                        dialog1.findViewById<AppCompatImageView>(R.id.banner_image).visibility =
                            View.VISIBLE
                        if (!(context as Activity).isFinishing) {
                            CommonUtils.setImage(
                                applicationContext,
                                dialog1.findViewById<AppCompatImageView>(R.id.banner_image),
                                imageurl
                            )
                        }
                    }
                    if (popuptext!!.isEmpty()) {
                        dialog1.findViewById<AppCompatTextView>(R.id.read_text).visibility =
                            View.GONE
                    }
                    // A link that matches none of the paths only dismisses the dialog. For
                    // example, a link containing "/Account/FAQ" matches no specific path, so the
                    // general "/Account" rule opens AccountActivity.
                    dialog1.findViewById<AppCompatButton>(R.id.btn_read_more)
                        .setOnClickListener {
                            // Specific paths are matched before the general "/Account" and "/Support" ones
                            if (popuplink!!.contains("/Account/MyRecharges")) {
                                startActivity(Intent(context, MyRecharges::class.java))
                            } else if (popuplink.contains("/Support/MyIssues")) {
                                startActivity(Intent(context, TrackMyTicketsActivity::class.java))
                            } else if (popuplink.contains("/Recharge/Plans")) {
                                startActivity(Intent(context, Recharge::class.java))
                            } else if (popuplink.contains("/LatestOffers/Refer")) {
                                startActivity(Intent(context, ReferAFriendActivity::class.java))
                            } else if (popuplink.contains("/LatestOffers/Review")) {
                                startActivity(Intent(context, RewardZoneActivity::class.java))
                            } else if (popuplink.contains("/Account/BookFreeService")) {
                                startActivity(Intent(context, BookServiceActivity::class.java))
                            } else if (popuplink.contains("/Support/ReportAnIssue")) {
                                startActivity(Intent(context, ReportIssueActivity::class.java))
                            } else if (popuplink.contains("/Support/FAQ")) {
                                startActivity(Intent(context, FAQActivity::class.java))
                            } else if (popuplink.contains("/Account/TermsOfService")) {
                                startActivity(Intent(context, TermsOfServiceActivity::class.java))
                            } else if (popuplink.contains("/Account/RequestPrime")) {
                                startActivity(Intent(context, RegisterActivity::class.java))
                            } else if (popuplink.contains("/Account/ChangePrime")) {
                                startActivity(Intent(context, MainActivity::class.java))
                            } else if (popuplink.contains("/Account")) {
                                startActivity(Intent(context, AccountActivity::class.java))
                            } else if (popuplink.contains("/Support")) {
                                startActivity(Intent(context, SupportActivity::class.java))
                            }
                            dialog1.dismiss()
                        }
                    dialog1.findViewById<ImageView>(R.id.iv_close).setOnClickListener { dialog1.dismiss() }
                    if (!(context as Activity).isFinishing) {
                        dialog1.show()
                    }
                }
            }

            // A cmdsPending value of 1 means commands are waiting for the purifier. Wifi purifiers
            // say so in the wifi status; all others get a sync prompt built from two font-coloured
            // HTML pieces joined by a space. Any other value shows the plain sync text.
            val cmdsPending = res.cmdsPending
            val string = getString(R.string.sync_text)
            // Each colour is passed as the decimal string of the resolved ARGB int.
            val coloredSpanned = getColoredSpanned(
                string,
                ContextCompat.getColor(context, R.color.colorBlack).toString()
            )
            val string1 = getString(R.string.sync_now)
            val coloredSpanned1 = getColoredSpanned(
                string1,
                ContextCompat.getColor(context, R.color.text_color).toString()
            )
            if (cmdsPending == 1) {
                if (session.connectivity == "WIFI") {
                    findViewById<AppCompatTextView>(R.id.tv_wifi_status).text =
                        "Commands queued,connect to wifi"
                } else {
                    findViewById<AppCompatTextView>(R.id.tv_sync).text =
                        HtmlCompat.fromHtml(
                            "$coloredSpanned $coloredSpanned1",
                            HtmlCompat.FROM_HTML_MODE_LEGACY
                        )
                }
            } else {
                findViewById<AppCompatTextView>(R.id.tv_sync).text = getString(R.string.sync_now)
            }

            // lastsync must match this pattern. The ROOT locale keeps parsing independent of the
            // device locale.
            val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT)
            var lastSyncDate: Date? = null
            try {
                lastSyncDate = format.parse(lastsync)
            } catch (e: ParseException) {
                e.printStackTrace()
            }
            // Recomputes elapsed time since lastsync once a second by posting itself again.
            // Examples: 45 s gives day 0, hrs 0 and secs 45, so the text is "45 sec ago". 30 min
            // gives secs 1800, which is over 60, so the text is "30 mins ago". 25 h gives day 1,
            // so the text is "1 days ago". A lastsync that does not parse as yyyy-MM-dd HH:mm:ss
            // leaves lastSyncDate null, and then the text is left as it is.
            refresh = Runnable {
                val now = Date()
                val msdiff = now.time - (lastSyncDate ?: return@Runnable).time
                val secs = TimeUnit.SECONDS.convert(msdiff, TimeUnit.MILLISECONDS)
                // mins and hrs are remainders within the hour and the day, while secs is the whole
                // elapsed total in seconds.
                val mins = msdiff / (1000 * 60) % 60
                val hrs = (msdiff / (1000 * 60 * 60) % 24)
                val day = (msdiff / (1000 * 60 * 60 * 24))
                // Wifi purifiers say "Last Connected" and all others say "Last Sync"; the
                // thresholds are the same for both.
                if (session.connectivity == "WIFI") {
                    if (day > 0) {
                        findViewById<AppCompatTextView>(R.id.tv_last_sync).text =
                            "Last Connected $day days ago"
                    } else if (hrs >= 1) {
                        findViewById<AppCompatTextView>(R.id.tv_last_sync).text =
                            "Last Connected $hrs hours ago"
                    } else if (secs <= 60) {
                        findViewById<AppCompatTextView>(R.id.tv_last_sync).text =
                            "Last Connected $secs sec ago"
                    } else if (secs >= 60) {
                        findViewById<AppCompatTextView>(R.id.tv_last_sync).text =
                            "Last Connected $mins mins ago"
                    }
                } else {
                    if (day > 0) {
                        findViewById<AppCompatTextView>(R.id.tv_last_sync).text =
                            "Last Sync $day days ago"
                    } else if (hrs >= 1) {
                        findViewById<AppCompatTextView>(R.id.tv_last_sync).text =
                            "Last Sync $hrs hours ago"
                    } else if (secs <= 60) {
                        findViewById<AppCompatTextView>(R.id.tv_last_sync).text =
                            "Last Sync $secs sec ago"
                    } else if (secs >= 60) {
                        findViewById<AppCompatTextView>(R.id.tv_last_sync).text =
                            "Last Sync $mins mins ago"
                    }
                }


                // Reschedules through the field, so the next tick runs whatever runnable refresh
                // holds at that moment.
                handler.postDelayed(
                    refresh!!,
                    1000
                )
            }
            // Starts the ticker immediately. From then on it reschedules itself every second until
            // onPause removes it.
            handler.post(refresh!!)
            // validity is read as yyyy-MM-dd and shown as dd-MM-yyyy by giving the same formatter
            // a new pattern. A ParseException here is not caught; it leaves this method, as the
            // @Throws annotation declares.
            val format1 = SimpleDateFormat("yyyy-MM-dd", Locale.ROOT)
            val date = format1.parse(validity)
            format1.applyPattern("dd-MM-yyyy")
            val date1 = format1.format(date!!)
            findViewById<AppCompatTextView>(R.id.tv_due_date).visibility = View.VISIBLE
            findViewById<AppCompatTextView>(R.id.tv_due_date).text = date1
            val parserformat = SimpleDateFormat("yyyy-MM-dd", Locale.ROOT)
            var sdate: Date? = null
            try {
                sdate = parserformat.parse(validity)
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            // Days left include today: the difference is truncated to whole days and then 1 is
            // added. With validity at local midnight and the clock at 15:00, a validity of
            // tomorrow gives +9 h, which is 0 days, so "1 Days". Today gives -15 h, truncated to
            // 0, also "1 Days". Yesterday gives -39 h, which is -1 day, so 0 and "Expired".
            val sysDate = Date()
            val msdiff = sdate!!.time - sysDate.time
            val days = TimeUnit.DAYS.convert(msdiff, TimeUnit.MILLISECONDS) + 1
            if (days >= 1) {
                findViewById<AppCompatTextView>(R.id.tv_days).text = "$days Days"
            } else {
                findViewById<AppCompatTextView>(R.id.tv_days).text = "Expired"
            }
            // Stored exactly as computed, which is 0 or below once validity has expired.
            session.validityCheck = days
            // balance fills the bar out of flowlimit; for example, a balance of 60 with a
            // flowlimit of 100 fills 60%. balance is converted through toString, so it must print
            // as a decimal integer.
            val balance1 = Integer.parseInt(balance.toString())
            findViewById<ProgressBar>(R.id.progressbar_courses).max =
                Integer.parseInt(flowlimit)
            findViewById<ProgressBar>(R.id.progressbar_courses).progress = balance1

            // Tints the indeterminate drawable light blue while the balance is positive, and grey
            // at zero or below.
            if (balance1 > 0) {
                findViewById<ProgressBar>(R.id.progressbar_courses).indeterminateDrawable.setColorFilter(
                    resources.getColor(R.color.colorLightBlue),
                    PorterDuff.Mode.MULTIPLY
                )
            } else {
                findViewById<ProgressBar>(R.id.progressbar_courses).indeterminateDrawable.setColorFilter(
                    resources.getColor(R.color.progress_grey),
                    PorterDuff.Mode.MULTIPLY
                )
            }

            // The action area follows this priority: recharge, then top-up, then maintenance, then
            // the default. For example, showrecharge 0, showtopup 1 and serviceDue 1 show the
            // top-up prompt and no maintenance button.
            if (showrecharge == 1) {
                findViewById<RelativeLayout>(R.id.rl_btn_validity_over).visibility = View.VISIBLE
                findViewById<AppCompatTextView>(R.id.btn_validity_over).text =
                    getString(R.string.validity_low)
                findViewById<AppCompatButton>(R.id.btn_book_service_now).visibility = View.GONE
                findViewById<AppCompatTextView>(R.id.btn_condition).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.rl_btn_book_service).visibility = View.GONE
                findViewById<AppCompatButton>(R.id.btn_recharge_now).visibility = View.VISIBLE

                findViewById<AppCompatButton>(R.id.btn_recharge_now).setOnClickListener {
                    startActivity(Intent(this, Recharge::class.java))
                }
                findViewById<RelativeLayout>(R.id.rl_validity).setBackgroundResource(R.drawable.bg_stroke_orange)
            } else if (showtopup == 1) {
                findViewById<RelativeLayout>(R.id.rl_btn_validity_over).visibility = View.VISIBLE
                findViewById<AppCompatTextView>(R.id.btn_condition).visibility = View.GONE
                findViewById<AppCompatTextView>(R.id.btn_validity_over).text =
                    getString(R.string.water_low)
                findViewById<RelativeLayout>(R.id.rl_btn_book_service).visibility = View.GONE
                findViewById<AppCompatButton>(R.id.btn_recharge_now).visibility = View.VISIBLE
                findViewById<AppCompatButton>(R.id.btn_recharge_now).text = "Top Up Now !"
                findViewById<AppCompatButton>(R.id.btn_recharge_now).setOnClickListener {
                    startActivity(Intent(this, Recharge::class.java))
                }
                findViewById<RelativeLayout>(R.id.rl_validity).setBackgroundResource(R.drawable.bg_stroke_orange)
            } else if (serviceDue == 1) {
                findViewById<RelativeLayout>(R.id.rl_btn_book_service).visibility = View.VISIBLE
                findViewById<AppCompatTextView>(R.id.btn_book_service).text =
                    "  Maintenance Due  "
                findViewById<AppCompatButton>(R.id.btn_recharge_now).visibility = View.GONE
                findViewById<AppCompatButton>(R.id.btn_book_service_now).visibility = View.VISIBLE
                findViewById<AppCompatTextView>(R.id.btn_condition).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.rl_btn_validity_over).visibility = View.GONE
                findViewById<AppCompatButton>(R.id.btn_book_service_now).setOnClickListener {
                    startActivity(Intent(this, BookServiceActivity::class.java))
                }
                findViewById<RelativeLayout>(R.id.rl_validity).setBackgroundResource(R.drawable.bg_stroke_green)
            } else {
                findViewById<AppCompatTextView>(R.id.btn_condition).visibility = View.VISIBLE
                findViewById<AppCompatButton>(R.id.btn_recharge_now).visibility = View.VISIBLE

                findViewById<AppCompatButton>(R.id.btn_recharge_now).setOnClickListener {
                    startActivity(Intent(this, Recharge::class.java))
                }
                findViewById<RelativeLayout>(R.id.rl_validity).setBackgroundResource(R.drawable.bg_stroke_green)
            }
        } else {
            // A non-OK status is treated as an uninstalled purifier. The dialog has no close icon
            // and cannot be cancelled by back or an outside touch. Its button opens the device
            // list without dismissing, so this screen stays blocked.
            val dialog1 = Dialog(context, R.style.CustomDialogThemeLightBg)
            dialog1.setContentView(R.layout.dialog_show_popup)
            dialog1.setCancelable(false)
            dialog1.setCanceledOnTouchOutside(false)
            val read_more = dialog1.findViewById<AppCompatButton>(R.id.btn_read_more)
            dialog1.findViewById<AppCompatImageView>(R.id.iv_close).visibility = View.INVISIBLE
            read_more.text = "Update Purifier"
            read_more.setOnClickListener {
                startActivity(Intent(this,DeviceLIstActivity::class.java))
            }
            dialog1.findViewById<AppCompatTextView>(R.id.read_text).text = "This purifier is uninstalled. Please scan and update your new purifier to do recharges and sync."
            if (!(context as Activity).isFinishing) {
                dialog1.show()
            }
        }
    }

    /**
     * Replaces the local command table with the reply body, in list order, and then opens
     * SyncActivity. A null body leaves the stored commands as they were, but the sync screen still
     * opens.
     */
    override fun showBleCmdDetailsRes(res: SyncCommandsRes) {
        findViewById<MultiStateView>(R.id.multistateview).viewState = MultiStateView.VIEW_STATE_CONTENT
        val body = res.body
        if (body != null) {
            dbH.deleteAll()
            for (i in body.indices) {
                val command = Command(
                    body[i].sequenceNo, body[i].command, body[i].status
                )
                dbH.addCommand(command)
                Log.i("SSyyzzzz", "added into table")
            }
        }
        startActivity(Intent(this@ConnectedBLEActivity, SyncActivity::class.java))
    }

    private fun logout() {
        session.logoutUser()
    }

    /**
     * Reads RanFirstTime, which is true when unset, and writes false on the first true read, so
     * only the first read ever returns true. apply writes to disk in the background, but the
     * in-memory preferences change at once, so a second read in the same process already sees
     * false.
     */
    private val isFirstTime: Boolean
        get() {
            val preferences = getSharedPreferences("DrinkPrime", Context.MODE_PRIVATE)
            val ranBefore = preferences.getBoolean("RanFirstTime", true)
            if (ranBefore) {
                // Remember that the first run has happened
                val editor = preferences.edit()
                editor.putBoolean("RanFirstTime", false)
                editor.apply()
            }
            return ranBefore
        }

    /**
     * Same one-shot read as isFirstTime, with its own key in the same preferences file, so the two
     * flags clear independently.
     */
    private val isWifiCheckFirstTime: Boolean
        get() {
            val preferences = getSharedPreferences("DrinkPrime", Context.MODE_PRIVATE)
            val ranBefore = preferences.getBoolean("WifiCheckFirstTime", true)
            if (ranBefore) {
                // Remember that the first wifi check has happened
                val editor = preferences.edit()
                editor.putBoolean("WifiCheckFirstTime", false)
                editor.apply()
            }
            return ranBefore
        }

    /**
     * Wraps text in an HTML font tag for HtmlCompat; the text is not escaped. For example,
     * ("Sync", "-1") gives <font color=-1>Sync</font>.
     */
    private fun getColoredSpanned(text: String, color: String): String {
        return "<font color=$color>$text</font>"
    }

    /**
     * Back finishes this activity and every activity below it with the same affinity, so the app
     * closes instead of returning to an earlier screen.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        finishAffinity()
    }

    /**
     * Forwards configuration changes to the MoEngage in-app helper.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        MoEInAppHelper.getInstance().onConfigurationChanged()
    }
}
