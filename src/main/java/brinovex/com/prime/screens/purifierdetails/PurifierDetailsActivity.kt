/*
 * Shows one purifier's details: its device code and last sync time, a connection status for WiFi
 * devices or a sync status for BLE devices, and the latest water test report. The activity is the
 * view for a presenter. init creates the presenter and asks it for the plan details and the water
 * report, onResume asks for the bot status on WiFi devices, and the presenter answers through the
 * show callbacks. SessionManager's isWIFI and isBLE choose which status branch runs, and its
 * machineID and botID must be set or the non-null assertions throw. The buttonClicked flag links a
 * Connect Now tap to the screen opened when the status comes back not connected, and
 * lastConnectedNetwork, filled from the plan details, decides which screen that is.
 */
package brinovex.com.prime.screens.purifierdetails

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.material.bottomnavigation.BottomNavigationView

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_purifier_details.*

import brinovex.com.prime.R
import brinovex.com.prime.common.Constants
import brinovex.com.prime.customviews.DecoratorView
import brinovex.com.prime.customviews.MultiStateView
import brinovex.com.prime.eventTracking.EventTracker
import brinovex.com.prime.interfaces.IAdapterClickListener
import brinovex.com.prime.models.BIDStatusRes
import brinovex.com.prime.models.CustomerAppMyPlansRes
import brinovex.com.prime.models.input.BIDStatusIp
import brinovex.com.prime.models.input.CustomerWaterTestReportRes
import brinovex.com.prime.models.input.UpdateDataCheckIP
import brinovex.com.prime.screens.NavigationForConnectivityActivity
import brinovex.com.prime.screens.SessionManager
import brinovex.com.prime.screens.base.BaseActivity
import brinovex.com.prime.screens.base.adapter.BaseRecAdapter
import brinovex.com.prime.screens.lastnetworkconnectivity.WifiLastNetworkConnectivityActivity
import brinovex.com.prime.screens.sync.SyncActivity
import brinovex.com.prime.screens.watertestreport.WaterReportDetailsBottomSheetFragment
import brinovex.com.prime.screens.watertestreport.WaterTestReportActivity
import brinovex.com.prime.utils.CommonUtils
import brinovex.com.prime.utils.toast

class PurifierDetailsActivity : BaseActivity(), IPurifierDetailsView, View.OnClickListener, IAdapterClickListener {
    /**
     * Read for the machine ID, bot ID, connectivity type, name, customer ID and referral code that
     * the requests and texts use.
     */
    lateinit var sessionManager: SessionManager
    /**
     * Replaced by a new instance on every init call, so a response from an earlier instance still
     * reaches this view.
     */
    lateinit var presenter: IPurifierDetailsPresenter
    lateinit var mContext: Context
    /**
     * Stays null if getInstance returns nothing, and every trackEvent call then does nothing
     * through the safe call.
     */
    private var eventTracker: EventTracker? = null
    private var ownerName: String? = null
    /**
     * Set only by showBidStatus and read by showPidDetails for the tracking event, so it is false
     * until a bot status response has arrived.
     */
    private var deviceConnected: Boolean = false
    var bottomSheetFragment: WifiInfoBottomSheetFragment? = null
    lateinit var progress: Dialog
    /**
     * Set by a Connect Now tap and cleared the first time a not-connected result is handled, so
     * only a tap leads to the progress dialog and the navigation.
     */
    private var buttonClicked: Boolean = false
    /**
     * Built as "" + lastNetwork, so a missing network becomes the four-letter text "null", which
     * the not-connected handlers compare against.
     */
    private var lastConnectedNetwork: String? = null
    /**
     * Kept from the last successful report response and handed to the list adapter.
     */
    private var waterTestReportList: ArrayList<CustomerWaterTestReportRes.Body.TestParameter>? = null
    lateinit var adapterWaterTestReport: BaseRecAdapter
    /**
     * Used by share(); before the report loads, the concatenation writes "null" into the link.
     */
    private var installationId: String? = null
    var bleBottomSheetFragment: BLEInfoBottomSheetFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The screen layout is inflated into the base activity's fragment_layout container, and
        // then the base toolbar, app bar and bottom navigation are hidden.
        layoutInflater.inflate(R.layout.activity_purifier_details, findViewById<LinearLayout>(R.id.fragment_layout))
        toolbar!!.visibility = View.GONE
        appbar!!.visibility = View.GONE
        findViewById<BottomNavigationView>(R.id.bottom_navigation)!!.visibility = View.GONE

        // Initialize must run before getInstance so the tracker has a context.
        EventTracker.initialize(applicationContext)
        eventTracker = EventTracker.getInstance()

        init()
    }

    /**
     * Runs again on refresh for non-WiFi devices, on the error button and after a successful data
     * check. Each run registers the listeners again, makes a new progress dialog and presenter,
     * and requests the plan details and water report again.
     */
    private fun init() {
        mContext = this@PurifierDetailsActivity
        sessionManager = SessionManager(mContext)
        // A fresh dialog on each init call, shown only by getWifiBotStatus after a Connect Now
        // tap.
        progress = CommonUtils.customProgressDialog(mContext, "Please wait...trying to connect to your purifier...")
        if (intent.extras != null) {
            // The owner extra is read, but nothing else in this activity uses it.
            ownerName = intent.extras!!.getString("owner")
        }

        ll_header.setOnClickListener(this)
        iv_refresh_data.setOnClickListener(this)
        iv_wifi_info.setOnClickListener(this)
        iv_ble_info.setOnClickListener(this)
        btn_connect_now.setOnClickListener(this)
        error_button.setOnClickListener(this)
        rl_WaterReportDetails.setOnClickListener(this)
        rl_share.setOnClickListener(this)
        btn_sync_now.setOnClickListener(this)
        rl_wifi_settings.setOnClickListener(this)

        presenter = PurifierDetailsPresenter(this)
        getPidDetails()
        getWaterTestReport()
        // On WiFi the card first shows "not connected" with the Connect Now button. The real state
        // replaces it when showBidStatus runs after onResume's request.
        if (sessionManager.isWIFI()) {
            showDefaultBotStatus()
        }
    }

    override fun onClick(v: View?) {
        // A null view throws here, so this assumes the framework always passes the clicked view.
        when (v!!.id) {
            R.id.ll_header -> finish()
            R.id.iv_wifi_info -> showBottomSheetDialog()
            R.id.iv_ble_info -> showBLEBottomSheetDialog()
            // On WiFi, refresh asks the server to check for updated data and waits for
            // showUpdatedDataCheckRes. On other devices it simply reloads everything through init.
            R.id.iv_refresh_data -> {
                multistateview.setViewState(MultiStateView.VIEW_STATE_LOADING)
                if (sessionManager.isWIFI()) {
                    val machineID = sessionManager.machineID
                    presenter.getUpdatedDataCheck(UpdateDataCheckIP(machineID!!, true))
                } else init()

            }
            R.id.error_button -> init()
            R.id.btn_connect_now -> {
                eventTracker?.trackEvent("a_purifierdetailspage_connectnow_clicked")
                // Set before the status request so that getWifiBotStatus shows the progress dialog
                // and a not-connected answer opens a connectivity screen.
                buttonClicked = true
                getWifiBotStatus()
            }
            R.id.rl_WaterReportDetails -> {
                startActivity(Intent(mContext, WaterTestReportActivity::class.java))
            }
            R.id.rl_share -> share()

            R.id.btn_sync_now -> {
                eventTracker?.trackEvent("a_purifierdetails_syncnow_clicked")
                startActivity(Intent(mContext, SyncActivity::class.java).putExtra("source", "home"))
            }
            R.id.rl_wifi_settings -> {
                var map = mapOf("page" to "purifierdetails")
                eventTracker?.trackEvent("a_changewifisettings_clicked",map)
                startActivity(Intent(mContext, NavigationForConnectivityActivity::class.java).putExtra("from", "home"))
                overridePendingTransition(0, 0)
            }
        }
    }

    /**
     * A successful check reloads the plan details and report through init, which resets a WiFi
     * card to "not connected", and then asks for the bot status again to show the real state. A
     * failure only shows the server message.
     */
    override fun showUpdatedDataCheckRes(res: BIDStatusRes) {
        multistateview.setViewState(MultiStateView.VIEW_STATE_CONTENT)
        if (res.success) {
            init()
            getWifiBotStatus()
        } else toast(res.message)
    }

    /**
     * The link joins the installation ID, the encoded user name, the customer ID and the referral
     * code, and only the name goes through Uri.encode. The send intent is tied to one app package,
     * so the activity lookup fails with an exception when that app is missing, and the catch turns
     * this into a toast.
     */
    private fun share() {
        val shareText = "https://pureflow.example/app/water-report?installid=" + installationId + "&name=" + Uri.encode(sessionManager.name) + "&custid=" + sessionManager.newCustId + "&referral_code=" + sessionManager.referralCode + "&utm_source=water_report_share&utm_campaign=subscriber_referral&utm_medium=app"
        val message = this.getString(R.string.water_test_report) + " " + shareText
        val whatsappIntent = Intent()
        whatsappIntent.action = Intent.ACTION_SEND
        whatsappIntent.setPackage("com.whatsapp")
        whatsappIntent.putExtra(Intent.EXTRA_TEXT, message)
        whatsappIntent.type = "text/plain"
        whatsappIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        try {
            context.startActivity(whatsappIntent)
        } catch (ex: Exception) {
            Toast.makeText(context, "WhatsApp have not been installed.", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * A new, non-cancelable sheet is created on each tap. The finishing and destroyed check stops
     * a fragment from being shown on an activity that is going away.
     */
    private fun showBottomSheetDialog() {
        if (!this.isFinishing && !this.isDestroyed) {
            bottomSheetFragment = WifiInfoBottomSheetFragment()
            bottomSheetFragment?.setDismissListener(object : WifiInfoBottomSheetFragment.OnDismissListener {
                override fun onDismiss(myDialogFragment: WifiInfoBottomSheetFragment) {
                    // nothing to do when the sheet is dismissed
                }
            })
            bottomSheetFragment?.isCancelable = false
            bottomSheetFragment?.show(supportFragmentManager, bottomSheetFragment!!.tag)
        }
    }
    /**
     * Works like showBottomSheetDialog, but for the BLE info sheet.
     */
    private fun showBLEBottomSheetDialog() {
        if (!this.isFinishing && !this.isDestroyed) {
            bleBottomSheetFragment = BLEInfoBottomSheetFragment()
            bleBottomSheetFragment?.setDismissListener(object : BLEInfoBottomSheetFragment.OnDismissListener {
                override fun onDismiss(myDialogFragment: BLEInfoBottomSheetFragment) {
                    // nothing to do when the sheet is dismissed
                }
            })
            bleBottomSheetFragment?.isCancelable = false
            bleBottomSheetFragment?.show(supportFragmentManager, bleBottomSheetFragment!!.tag)
        }
    }

    /**
     * Any presenter error switches the whole screen to the error state, and the message text is
     * not shown.
     */
    override fun showMsg(string: String) {
        multistateview.setViewState(MultiStateView.VIEW_STATE_ERROR)
    }

    private fun getPidDetails() {
        multistateview.setViewState(MultiStateView.VIEW_STATE_LOADING)
        val macId = sessionManager.machineID
        // Throws if the session has no machine ID.
        presenter.getPidDetails(macId!!)
    }

    /**
     * On success this fills the header and the last sync line. BLE devices get the sync card from
     * showSyncStatus. WiFi devices store the last network, show it when present and log a
     * connection event. On failure the server message is shown in the error state with the retry
     * button hidden.
     */
    override fun showPidDetails(res: CustomerAppMyPlansRes) {
        if (res.success) {
            multistateview.setViewState(MultiStateView.VIEW_STATE_CONTENT)
            tv_name.text = sessionManager.name + "'s purifier"
            tv_pid.text = res.body.deviceCode
            val lastSyncDate = res.body.lastSyncDateTime
            if (lastSyncDate != null) {
                // lastSyncDate returns an empty string when parsing fails, so the label can read
                // "Last sync : " with nothing after it.
                val syncDate = lastSyncDate(lastSyncDate)
                tvPurifierDetailsData.text = "Last sync : $syncDate"
            }
            if (sessionManager.isBLE()) {
                tv_connectivity_status.visibility = View.GONE
                showSyncStatus(lastSyncDate)
            } else if (sessionManager.isWIFI()) {
                lastConnectedNetwork = "" + res.body.lastNetwork
                if (res.body.lastNetwork != null) {
                    tv_connectivity_status.visibility = View.VISIBLE
                    tv_connectivity_status.text = "Connected to router - SSID : " + res.body.lastNetwork
                }
                // The event keys depend on deviceConnected: "wifi_ssid" when connected,
                // "wifi_ssid_last_connected" otherwise. A missing network is logged as the text
                // "null".
                var eventMap =if(deviceConnected)mapOf("device_connected" to true, "wifi_ssid" to (res.body.lastNetwork?:"null"))
                else
                    mapOf("device_connected" to false, "wifi_ssid_last_connected" to (res.body.lastNetwork?:"null"))

                eventTracker?.trackEvent("a_connection_checked",eventMap)
            }

        } else {
            multistateview.setViewState(MultiStateView.VIEW_STATE_ERROR)
            error_button.visibility = View.GONE
            error_textView.text = res.message.toString()
        }
    }

    /**
     * This card is for BLE devices only. A sync more than two days old by getLastSyncDays, or no
     * sync at all, shows the alert card. A newer sync shows the success card and turns the button
     * into a grey "Sync again".
     */
    private fun showSyncStatus(lastSyncDate: String?) {
        if (lastSyncDate != null) {
            if (getLastSyncDays(lastSyncDate) > 2) {
                rl_purifier_details.visibility = View.VISIBLE
                ivPurifierDetailsView.setImageResource(R.drawable.ic_alert_error)
                rl_purifier_details.setBackgroundResource(R.drawable.bg_purifier_details_un_success)
                tvAlertDetails.text = "Purifier not synced"
                tvAlertDetails.setTextColor(ContextCompat.getColor(mContext, R.color.appAlertTextColor))
                view.visibility = View.VISIBLE
                ll_sync_now.visibility = View.VISIBLE
            } else {
                rl_purifier_details.visibility = View.VISIBLE
                ivPurifierDetailsView.setImageResource(R.drawable.ic_check_mark)
                rl_purifier_details.setBackgroundResource(R.drawable.bg_purifier_details_success)
                tvAlertDetails.text = "Purifier synced"
                tvAlertDetails.setTextColor(ContextCompat.getColor(mContext, R.color.appReferGreenTextColor))
                view.visibility = View.VISIBLE
                ll_sync_now.visibility = View.VISIBLE
                tvPurifierStatus.visibility = View.VISIBLE
                btn_sync_now.text = "Sync again"
                btn_sync_now.setTextColor(ContextCompat.getColor(mContext, R.color.appColorBlue))
                btn_sync_now.setBackgroundResource(R.drawable.bg_btn_round_grey)
            }
        } else {
            rl_purifier_details.visibility = View.VISIBLE
            ivPurifierDetailsView.setImageResource(R.drawable.ic_alert_error)
            rl_purifier_details.setBackgroundResource(R.drawable.bg_purifier_details_un_success)
            tvAlertDetails.text = "Purifier not synced"
            tvAlertDetails.setTextColor(ContextCompat.getColor(mContext, R.color.appAlertTextColor))
            view.visibility = View.VISIBLE
            ll_sync_now.visibility = View.VISIBLE
        }
    }

    /**
     * The value is parsed with a date-only pattern, so it counts from local midnight of the sync
     * day, and any time after the date is ignored. The whole days are rounded down and then 1 is
     * added. For example, a sync yesterday checked at 10:00 is 34 hours, which gives 1 + 1 = 2 and
     * counts as synced. Two days back at 10:00 is 58 hours, which gives 2 + 1 = 3 and counts as
     * not synced.
     */
    private fun getLastSyncDays(days: String): Long {
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.ROOT)
        var d1: Date? = null
        try {
            d1 = format.parse(days)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        val currentDate = Date()
        val diff = currentDate.time - d1!!.time
        val days = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS) + 1
        return days
    }

    /**
     * The result uses the pattern "dd - MMM - yy at hh:mm a" in the default locale. Any parse
     * failure, including a string without milliseconds or an offset, returns an empty string.
     */
    private fun lastSyncDate(syncDate: String): String {
        val date2: Date
        val dates = ""
        // The offset is read with the time, which is then shown in the device's default time
        // zone.
        val sdf1 = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.getDefault())
        val sdf2 = SimpleDateFormat("dd - MMM - yy 'at' hh:mm a", Locale.getDefault())
        try {
            date2 = sdf1.parse(syncDate)!!
            return sdf2.format(date2)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return dates
    }

    /**
     * The bot status is fetched again each time the screen becomes visible, so returning from the
     * connectivity or sync screens refreshes the card.
     */
    override fun onResume() {
        super.onResume()
        if (sessionManager.isWIFI()) {
            getWifiBotStatus()
        }
    }

    /**
     * Draws the not-connected card without a request. If a Connect Now tap is still pending, this
     * also clears the flag and opens a screen: the last-network screen when one is known,
     * otherwise the connectivity setup screen with "from" set to "home".
     */
    private fun showDefaultBotStatus() {
        rl_purifier_details.visibility = View.VISIBLE
        ivPurifierDetailsView.setImageResource(R.drawable.ic_alert_error)
        rl_purifier_details.setBackgroundResource(R.drawable.bg_purifier_details_un_success)
        tvAlertDetails.text = "Purifier not connected"
        tvAlertDetails.setTextColor(ContextCompat.getColor(mContext, R.color.appAlertTextColor))
        view.visibility = View.VISIBLE
        ll_connect_now.visibility = View.VISIBLE
        if (buttonClicked) {
            buttonClicked = false
            if (lastConnectedNetwork != "null") {
                startActivity(Intent(this@PurifierDetailsActivity, WifiLastNetworkConnectivityActivity::class.java))
                overridePendingTransition(0, 0)
            } else {
                startActivity(Intent(mContext, NavigationForConnectivityActivity::class.java).putExtra("from", "home"))
                overridePendingTransition(0, 0)
            }
        }
    }

    /**
     * The progress dialog is shown only for a tap-driven check, and showBidStatus dismisses it. A
     * missing bot ID or connectivity value throws.
     */
    private fun getWifiBotStatus() {
        if (buttonClicked)
            progress.show()
        val botId = sessionManager.botID
        val connectivity = sessionManager.connectivity
        presenter.getBidStatus(BIDStatusIp(botId!!, connectivity!!))
    }

    /**
     * Dismissing is skipped while the activity is finishing. A failed status draws the
     * not-connected card and, after a Connect Now tap, opens the same screen showDefaultBotStatus
     * would open. A successful status hides the Connect Now row and shows the WiFi settings entry.
     */
    override fun showBidStatus(res: BIDStatusRes) {
        if (!(context as Activity).isFinishing)
            progress.dismiss()
        if (!res.success) {
            rl_purifier_details.visibility = View.VISIBLE
            ivPurifierDetailsView.setImageResource(R.drawable.ic_alert_error)
            rl_purifier_details.setBackgroundResource(R.drawable.bg_purifier_details_un_success)
            tvAlertDetails.text = "Purifier not connected"
            tvAlertDetails.setTextColor(ContextCompat.getColor(mContext, R.color.appAlertTextColor))
            view.visibility = View.VISIBLE
            ll_connect_now.visibility = View.VISIBLE

            if (buttonClicked) {
                buttonClicked = false
                // "null" is the text that lastConnectedNetwork holds when the plan details had no
                // network, so this branch means a previous network is known.
                if (lastConnectedNetwork != "null") {
                    startActivity(Intent(this@PurifierDetailsActivity, WifiLastNetworkConnectivityActivity::class.java))
                    overridePendingTransition(0, 0)
                } else {
                    startActivity(Intent(mContext, NavigationForConnectivityActivity::class.java).putExtra("from", "home"))
                    overridePendingTransition(0, 0)
                }
            }
            deviceConnected = false
        } else {
            rl_purifier_details.visibility = View.VISIBLE
            ivPurifierDetailsView.setImageResource(R.drawable.ic_check_mark)
            rl_purifier_details.setBackgroundResource(R.drawable.bg_purifier_details_success)
            tvAlertDetails.text = "Purifier connected"
            tvAlertDetails.setTextColor(ContextCompat.getColor(mContext, R.color.appPositiveTextColor))
            view.visibility = View.GONE
            ll_connect_now.visibility = View.GONE
            rl_wifi_settings.visibility = View.VISIBLE
            deviceConnected = true
        }
    }

    /**
     * Takes a month number from 1 to 12 and reads the array at month - 1, so 3 gives "Mar".
     */
    private fun theMonth(month: Int): String {
        val monthNames = arrayOf("Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec")
        return monthNames[month - 1]
    }

    /**
     * The divider is added only while the list has no decorations, so a repeated init does not
     * stack dividers. The adapter is still replaced each time.
     */
    private fun getWaterTestReport() {
        rv_report.layoutManager = LinearLayoutManager(context)
        adapterWaterTestReport = BaseRecAdapter(context, R.layout.item_water_test_report, "purifierDetails", this)
        val drawable = ContextCompat.getDrawable(context, R.drawable.divider)
        val itemDecoration = DecoratorView(drawable!!)
        if (rv_report.itemDecorationCount == 0) rv_report.addItemDecoration(itemDecoration)
        rv_report.adapter = adapterWaterTestReport

        val macId = sessionManager.machineID
        presenter.getWaterTestReport(macId!!)
    }

    /**
     * On success this stores the installation ID, fills the list when there are parameters, and
     * builds the test-date line, the IDs and the praise line. On failure the report block is made
     * invisible but keeps its space.
     */
    override fun showWaterTestReportRes(res: CustomerWaterTestReportRes) {
        if (res.success) {
            ll_location.visibility= View.GONE
            installationId = res.body.installation_id
            waterTestReportList = res.body.test_parameters
            // An empty or null parameter list leaves the report layout hidden.
            if (!waterTestReportList.isNullOrEmpty()) {
                layout_water_test_report.visibility = View.VISIBLE
                adapterWaterTestReport.addList(waterTestReportList!!)
            }
            val text = "after PureFlow configuration on " + testDate(res.body.test_date)
            val spannableString = SpannableString(text)
            val clickableSpan: ClickableSpan = object : ClickableSpan() {
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = ContextCompat.getColor(mContext, R.color.appColorBlue)
                    ds.isUnderlineText = false
                }

                override fun onClick(widget: View) {
                    // the span only highlights the brand name
                }
            }
            val subString = "PureFlow"
            // The brand word is part of the literal text, so indexOf finds it. The span colors
            // that word blue without an underline, and its click does nothing.
            val startIndex = text.indexOf(subString)
            spannableString.setSpan(clickableSpan, startIndex, startIndex + subString.length, 0)
            tv_test_date.text = spannableString

            tv_bot_id.text = "IoT ID : " + sessionManager.botID

            val installationId = res.body.installation_id
            // The installation ID label appears only when the ID is non-empty. Otherwise it keeps
            // its layout visibility.
            if (!installationId.isNullOrEmpty()) {
                tv_ins_id.visibility = View.VISIBLE
                tv_ins_id.text = "Installation ID : $installationId"
            }
            alertData()

        } else {
            layout_water_test_report.visibility = View.INVISIBLE
        }
    }

    /**
     * The day is formatted as "dd", so it keeps its leading zero, and "th" is always appended. The
     * month number goes through theMonth, so a day of 05 in month 3 gives "05th Mar".
     */
    private fun testDate(testDate: String): String {
        // Only the leading date is read; the time, fraction and offset after it are ignored, so the
        // day shown is the one written.
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.ROOT)
        val date: Date? = format.parse(testDate)
        format.applyPattern("dd")
        // If the text cannot be parsed, format.parse throws a ParseException before this line is
        // reached.
        val day = format.format(date!!)
        format.applyPattern("MM")
        val month = format.format(date).toInt()
        return "$day" + "th " + theMonth(month)
    }

    /**
     * The user's name goes into the sentence, and the first occurrence of the brand word with its
     * exclamation mark is colored blue through a span that does nothing on click.
     */
    private fun alertData() {
        val text1 = "Yay! " + sessionManager.name + "'s drinking water quality has improved with PureFlow!"
        val spannableString = SpannableString(text1)
        val clickableSpan: ClickableSpan = object : ClickableSpan() {
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = ContextCompat.getColor(mContext, R.color.appColorBlue)
                ds.isUnderlineText = false
            }

            override fun onClick(widget: View) {
                // the span only highlights the brand name
            }
        }
        val subString = "PureFlow!"
        val startIndex = text1.indexOf(subString)
        spannableString.setSpan(clickableSpan, startIndex, startIndex + subString.length, 0)

        tvReportData.text = spannableString
    }

    /**
     * Acts only when the item is a test parameter, the view is a View and the operation is
     * REPORT_DETAILS. It passes the item to a new details sheet, shows it, and then makes it
     * non-cancelable.
     */
    override fun adapterOnclick(itemData: Any, pos: Int, view: Any, op: String, date: Any) {
        if (itemData is CustomerWaterTestReportRes.Body.TestParameter && view is View && op== Constants.REPORT_DETAILS) {
            val bottomSheetFragment= WaterReportDetailsBottomSheetFragment()
            bottomSheetFragment.newInstance(itemData)
            bottomSheetFragment.show(supportFragmentManager, bottomSheetFragment.tag)
            bottomSheetFragment.isCancelable = false
        }
    }

}
