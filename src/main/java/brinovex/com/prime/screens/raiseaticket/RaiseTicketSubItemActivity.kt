/*
 * Runs a scripted troubleshooting checklist for a purifier that is not working, then either closes
 * the query from the app or files a support ticket. onCreate picks the first check from the
 * session: BLE devices ask the presenter for pending sync commands, and Wi-Fi devices ask for the
 * bot's status. Each presenter callback (the show* methods) reveals the next row: the subscription
 * validity days, then the litre balance, then a guided off/on and recheck dialogue, and finally
 * the issue spinner with the ticket button. Every step writes its outcome into stepMap, and that
 * map is concatenated into the text of each BookIssueIp sent. A resolved submission ends in
 * showSubmittedResolvedIssueRes, and a ticket submission ends in showSubmittedIssueRes.
 */
package brinovex.com.prime.screens.raiseaticket

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.moengage.core.Properties
import com.moengage.core.analytics.MoEAnalyticsHelper

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_raise_ticket_sub_item.*

import brinovex.com.prime.R
import brinovex.com.prime.customviews.MultiStateView
import brinovex.com.prime.models.BIDStatusRes
import brinovex.com.prime.models.BookIssueRes
import brinovex.com.prime.models.PIDDetailRes
import brinovex.com.prime.models.SyncCommandsRes
import brinovex.com.prime.models.input.BIDStatusIp
import brinovex.com.prime.models.input.BookIssueIp
import brinovex.com.prime.screens.SessionManager
import brinovex.com.prime.screens.base.BaseActivity
import brinovex.com.prime.screens.trackmytickets.TrackMyTicketsActivity
import brinovex.com.prime.utils.CommonUtils
import brinovex.com.prime.utils.toast

class RaiseTicketSubItemActivity : BaseActivity(), View.OnClickListener, IRaiseSubItemTicketView {
    /**
     * Holds the label last chosen in the spinner and is set only by the listener in
     * loadOtherIssuesOptions. submitIssue refuses to send while it equals the "-" placeholder.
     */
    private var filterOtherIssuesType: String? = null
    lateinit var mContext: Context
    /**
     * This is the shared progress dialog, created once in onCreate. It is shown before each ticket
     * submission and dismissed by showMsg, showPidDetails and showSubmittedIssueRes. Several
     * methods declare a local dialog that shadows it, which is why the activity-qualified name is
     * used inside their listeners.
     */
    lateinit var dialog: Dialog
    lateinit var session: SessionManager
    var note: String? = null
    /**
     * Used to delay the failure alerts by 1 or 2 seconds, so the cross icon stays visible for that
     * long before the dialog appears.
     */
    private val mHandler = Handler()
    lateinit var presenter: IRaiseSubItemTicketPresenter
    /**
     * The screen must be started with an "issue" extra. This value is assigned only inside the
     * extras branch of onCreate, and reading a lateinit before it is assigned throws.
     */
    lateinit var issueType: String
    /**
     * slotTime and slotIdDate are never reassigned in this class, so every BookIssueIp built here
     * sends them as empty strings.
     */
    private var slotTime: String = ""
    private var slotIdDate: String = ""
    /**
     * Keyed by the step's question text, with the outcome as the value. mutableMapOf keeps
     * insertion order, so the map's string form lists steps in the order they were first recorded,
     * for example "{Checking validity=pass, Checking balance=Pass}". Writing to an existing key
     * keeps that key's original position.
     */
    val stepMap = mutableMapOf<String, String>()
    /**
     * A single instance is reused by every analytics event tracked on this screen. Attributes are
     * added to it and never removed here.
     */
    val properties = Properties()

    /**
     * The "-" at position 0 is the placeholder row. submitIssue treats it as "nothing selected".
     */
    private val filterOtherIssues = arrayOf(
        "-",
        "Water not filling in the purifier",
        "Waste water (Blue pipe) flowing continuously but water not filling in the purifier",
        "Unable to switch on the purifier",
        "None of the above"
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is inflated into the base activity's fragment_layout container instead of
        // calling setContentView. The base app bar, toolbar title and bottom navigation are then
        // hidden.
        layoutInflater.inflate(
            R.layout.activity_raise_ticket_sub_item,
            findViewById<LinearLayout>(R.id.fragment_layout)
        )
        appbar?.visibility = View.GONE
        findViewById<AppCompatTextView>(R.id.menu_toolbar_title).visibility = View.GONE
        findViewById<BottomNavigationView>(R.id.bottom_navigation)!!.visibility = View.GONE
        mContext = this
        dialog = CommonUtils.customProgressDialog(
            mContext,
            "Please wait while we create a ticket for you"
        )
        tv_title.text = "Purifier Not Working/No Water"

        session = SessionManager(mContext)
        val bundle = this.intent.extras
        if (bundle != null) {
            // toString() turns a missing "issue" key into the text "null". The generic "Purifier
            // Not Working/No Water" label is narrowed to "Sync Issue" for BLE and to "Wi-Fi Issue"
            // otherwise. Any other label passes through unchanged.
            issueType = bundle.getString("issue").toString()

            if (issueType == "Purifier Not Working/No Water") {
                if (session.isBLE()) {
                    issueType = "Sync Issue"
                } else {
                    issueType = "Wi-Fi Issue"
                }
            }
        }

        // The presenter must exist before getCmdDetails or getBidStatus is called below.
        presenter = RaiseSubItemTicketPresenter(this)
        // BLE takes precedence over Wi-Fi. If the session is neither, no check starts and only the
        // initial layout shows.
        if (session.isBLE()) {
            ll_ble_command_check.visibility = View.VISIBLE
            getCmdDetails(session.getMachineID()!!)
        } else if (session.isWIFI()) {
            ll_ble_command_check.visibility = View.VISIBLE
            tv_text_ble_wifi.text = "Checking if your device is connected to the internet"
            getBidStatus()
        }

        iv_eye.setOnClickListener(this)
        btn_raise_ticket.setOnClickListener(this)
        iv_back.setOnClickListener(this)
    }

    private fun getCmdDetails(purifierid: String) {
        progressBar.visibility = View.VISIBLE
        presenter.getBleCmdDetails(purifierid, true)
    }

    /**
     * Builds the request from the session's bot ID and connectivity. The !! throws if either is
     * missing.
     */
    private fun getBidStatus() {
        progressBar.visibility = View.VISIBLE
        val bidStatusIp = BIDStatusIp(
            session.getBotID()!!,
            session.getConnectivity()!!
        )
        presenter.getBidStatus(bidStatusIp)
    }

    /**
     * Both connectivity paths continue here after a pass. The validity row is revealed before the
     * presenter call, so its progress bar shows while the request runs.
     */
    private fun getPurifierDetails() {
        rl_validity_check.visibility = View.VISIBLE
        val deviceID = session.getMachineID()
        presenter.getPidDetails(deviceID!!)
    }

    /**
     * Dismisses the progress dialog before toasting, so a message never appears under a spinner.
     */
    override fun showMsg(msg: String) {
        dialog.dismiss()
        this.toast(msg)
    }

    /**
     * Checks run in a fixed order: validity first, then balance, then the checkbox prompt. A
     * failed check shows its alert and stops. When res.success is false nothing on screen changes.
     */
    override fun showPidDetails(res: PIDDetailRes) {
        if (res.success) {
            dialog.dismiss()
            val pidValidUpto = res.body.validUpto
            val f = SimpleDateFormat("yyyy-MM-dd", Locale.ROOT)
            var d: Date? = null
            try {
                d = f.parse(pidValidUpto)
            } catch (e: ParseException) {
                e.printStackTrace()
            }
            val milliseconds = d!!.time - Date().time
            // The difference between the validUpto midnight and now is converted to whole days,
            // truncating toward zero. Example at 10:00: validUpto two days earlier gives -58 h,
            // which is -2 days, and -2+1 = -1 < 0, so the check fails. validUpto yesterday gives
            // -34 h, which is -1 day, and -1+1 = 0, so it passes.
            val days = TimeUnit.DAYS.convert(milliseconds, TimeUnit.MILLISECONDS)
            if(days+1 <0){
                validity_progress_bar.visibility = View.INVISIBLE
                iv_validity_cross.visibility = View.VISIBLE
                stepMap["Checking validity"] = "Failed"
                mHandler.postDelayed({
                    showValidityAlert("validityCheck")
                }, 2000)
            }else {
                iv_validity_tick.visibility = View.VISIBLE
                rl_balance_check.visibility = View.VISIBLE
                stepMap["Checking validity"] = "pass"
                // Remaining litres equal the allowance minus consumption. For example, 500 - 500 =
                // 0 fails the check, and 500 - 120 = 380 passes.
                val bal =
                    res.body.consumableLiters - res.body.consumedLiters
                if (bal <= 0) {
                    balance_progress_bar.visibility = View.INVISIBLE
                    iv_balance_cross.visibility = View.VISIBLE
                    stepMap["Checking balance"] = "Failed"
                    mHandler.postDelayed({
                        showValidityAlert("litresCheck")
                    }, 2000)
                } else {
                    iv_balance_tick.visibility = View.VISIBLE
                    stepMap["Checking balance"] = "Pass"
                    layout_check_purifier.visibility = View.VISIBLE
                    // Only checking the box does anything. Unchecking leaves the revealed rows and
                    // their listeners in place. The yes/no listeners are attached only after the
                    // box is checked.
                    checkbox.setOnCheckedChangeListener { _, isChecked ->
                        if (isChecked) {
                            stepMap["Purifier Turn Off/On"] = "Pass"
                            rl_device_status.visibility = View.VISIBLE
                            // OR-ing UNDERLINE_TEXT_FLAG adds the underline without clearing the
                            // other paint flags already on the view.
                            tv_yes.paintFlags = tv_yes.paintFlags or Paint.UNDERLINE_TEXT_FLAG
                            tv_no.paintFlags = tv_no.paintFlags or Paint.UNDERLINE_TEXT_FLAG
                            tv_yes.setOnClickListener {
                                stepMap["Is your device working now?"] = "Yes"
                                showThankYouPopup()
                            }
                            tv_no.setOnClickListener {
                                stepMap["Is your device working now?"] = "No"
                                rl_device_inlet.visibility = View.VISIBLE
                                ll_recheck_device_status.visibility = View.VISIBLE
                                // After "No", the first "Yes" is disabled so the answer cannot be
                                // switched. tv_recheck_yes is disabled the same way after the
                                // second "No".
                                tv_yes.isEnabled = false
                                ll_recheck_device_status.visibility = View.VISIBLE
                                tv_recheck_yes.paintFlags =
                                    tv_recheck_yes.paintFlags or Paint.UNDERLINE_TEXT_FLAG
                                tv_recheck_no.paintFlags =
                                    tv_recheck_no.paintFlags or Paint.UNDERLINE_TEXT_FLAG
                                tv_recheck_yes.setOnClickListener {
                                    stepMap["Recheck your device working now?"] = "Yes"
                                    showThankYouPopup()
                                }
                                tv_recheck_no.setOnClickListener {
                                    tv_recheck_yes.isEnabled = false
                                    stepMap["Recheck your device working now?"] = "No"
                                    // The spinner adapter is filled only here. The issue selector,
                                    // comments box and ticket button therefore appear only after
                                    // both answers are "No".
                                    loadOtherIssuesOptions()
                                    ll_other_issue_options.visibility = View.VISIBLE
                                    ll_comments.visibility = View.VISIBLE
                                    btn_raise_ticket.visibility = View.VISIBLE
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The popup cannot be cancelled, so its only exit is "Okay". That button closes the query as
     * resolved, and the response callback then finishes the activity.
     */
    private fun showThankYouPopup() {
        val dialog = Dialog(mContext, R.style.CustomDialogThemeLightBg)
        dialog.setContentView(R.layout.dialog_show_popup)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        // The dialog is shown only while the activity is not finishing. Its views are still looked
        // up and wired in either case.
        if (!(context as Activity).isFinishing) {
            dialog.show()
        }
        val iv_close = dialog.findViewById<AppCompatImageView>(R.id.iv_close)
        iv_close.visibility = View.INVISIBLE
        val read_text = dialog.findViewById<AppCompatTextView>(R.id.read_text)
        read_text.text =
            "That's great ! Please come back here if you face any other issues. Thanks."
        val btn_read_more = dialog.findViewById<AppCompatButton>(R.id.btn_read_more)
        btn_read_more.text = "Okay"
        btn_read_more.setOnClickListener {
            submitResolvedIssue()
            dialog.dismiss()
        }
    }


    /**
     * Pass "validityCheck" to get the days-expired text. Any other value, such as "litresCheck",
     * gets the zero-balance text.
     */
    private fun showValidityAlert(whatFailed: String) {
        val dialog = Dialog(mContext, R.style.CustomDialogThemeLightBg)
        dialog.setContentView(R.layout.dialog_logout)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        if (!(context as Activity).isFinishing) {
            dialog.show()
        }
        val tv_title = dialog.findViewById<TextView>(R.id.dialog_title)
        if (whatFailed == "validityCheck") {
            tv_title.text =
                "It looks like you don't have any 'days' left on your purifier. Please recharge by going to the Recharge section of the App, Thanks!"
        } else {
            tv_title.text =
                "It looks like your liters balance is 0. Please recharge or top-up. Thanks!"
        }
        val tv_confirm = dialog.findViewById<AppCompatTextView>(R.id.tv_confirm)
        tv_confirm.text = "Okay"
        // "Okay" accepts the app's explanation and records the steps as a query closed by the app.
        tv_confirm.setOnClickListener {
            submitResolvedIssue()
            dialog.dismiss()
        }
        val tv_cancel = dialog.findViewById<AppCompatTextView>(R.id.tv_cancel)
        tv_cancel.text = "Already Tried That"
        // "Already Tried That" escalates to a real ticket. It shows the shared progress dialog and
        // sends "[Tried that already]" followed by stepMap. The result arrives in
        // showSubmittedIssueRes.
        tv_cancel.setOnClickListener {
            this@RaiseTicketSubItemActivity.dialog.show()
            presenter.submitIssue(
                BookIssueIp(session.getCustId()!!,
                    issueType, session.getMachineID()!!, slotIdDate, slotTime,
                    session.getPhno()!!, 0, et_comments.text.toString(), "app", null, null,
                    null, null, "[Tried that already]" + stepMap, null, null, null, null, null
                )
            )
            dialog.dismiss()
        }

    }

    /**
     * The remark is prefixed "[Closed by app],". For example, it becomes "[Closed by
     * app],{Checking validity=pass, Checking balance=Failed}".
     */
    private fun submitResolvedIssue() {
        presenter.submitResolvedIssue(
            BookIssueIp(session.getCustId()!!, issueType,
                session.getMachineID()!!, slotIdDate, slotTime, session.getPhno()!!, 0,
                et_comments.text.toString(), "app", null, null, null, null, "[Closed by app]," + stepMap, null, null, null, null, null
            )
        )
    }

    private fun submitIssue() {
        // The remark is the selected label, a comma, and then stepMap. For example: "None of the
        // above,{Checking if your device is connected to the internet=Pass, …}". The "-"
        // placeholder is rejected with a toast instead.
        if (filterOtherIssuesType != "-") {
            dialog.show()
            presenter.submitIssue(
                BookIssueIp(
                    session.getCustId()!!, issueType,
                    session.getMachineID()!!, slotIdDate, slotTime, session.getPhno()!!, 0, et_comments.text.toString(),
                    "app", null, null, null, null, filterOtherIssuesType + "," + stepMap, null, null, null, null, null
                )
            )
        } else {
            this@RaiseTicketSubItemActivity.toast("Please select any option to proceed")
        }
    }

    /**
     * The response content is not inspected. The event is tracked and the activity finishes
     * whatever the outcome.
     */
    override fun showSubmittedResolvedIssueRes(submitIssueRes: BookIssueRes) {
        properties.addAttribute("QueryClosedByApp", "AutoCheck")
        MoEAnalyticsHelper.trackEvent(this.context, "QueryClosedByApp", properties)
        finish()
    }

    /**
     * Reached from the spinner submission and from both "Already Tried That" buttons. It switches
     * the state view to content and dismisses the progress dialog before branching on success.
     */
    override fun showSubmittedIssueRes(submitIssueRes: BookIssueRes) {
        multistateview.viewState = MultiStateView.VIEW_STATE_CONTENT
        dialog.dismiss()
        if (submitIssueRes.success) {
            properties.addAttribute("app_ticket_created", "TicketCreated")
            MoEAnalyticsHelper.trackEvent(this.context, "app_ticket_created", properties)
            val dialog = Dialog(this.context, R.style.CustomDialogThemeLightBg)
            dialog.setContentView(R.layout.dialog_logout)
            dialog.setCancelable(false)
            if (!(context as Activity).isFinishing) {
                dialog.show()
            }
            val tv_title = dialog.findViewById<TextView>(R.id.dialog_title)
            tv_title.text = submitIssueRes.message
            val tv_success = dialog.findViewById<TextView>(R.id.tv_success)
            tv_success.visibility = View.VISIBLE
            tv_title.setTextColor(ContextCompat.getColor(this.context, R.color.colorBlack))
            // The recorded steps are cleared once the ticket is accepted.
            stepMap.clear()
            val tv_cancel = dialog.findViewById<AppCompatTextView>(R.id.tv_cancel)
            tv_cancel.text = "Call Later"
            // "Call Later" opens the ticket list and finishes this screen. "Call Now" only opens
            // the dialer and leaves this screen open behind it.
            tv_cancel.setOnClickListener {
                properties.addAttribute(
                    "app_ticket_created_calllater",
                    "Clicked Call Later"
                )
                MoEAnalyticsHelper.trackEvent(
                    this.context,
                    "app_ticket_created_calllater",
                    properties
                )
                dialog.dismiss()
                startActivity(
                    Intent(
                        this@RaiseTicketSubItemActivity,
                        TrackMyTicketsActivity::class.java
                    )
                )
                finish()
            }
            val tv_confirm = dialog.findViewById<AppCompatTextView>(R.id.tv_confirm)
            tv_confirm.text = "Call Us Now"
            tv_confirm.setOnClickListener {
                properties.addAttribute(
                    "app_ticket_created_callnow",
                    "Clicked Call Now"
                )
                MoEAnalyticsHelper.trackEvent(
                    this.context,
                    "app_ticket_created_callnow",
                    properties
                )
                // ACTION_DIAL only pre-fills the dialer and places no call, so no call permission
                // is needed.
                startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:08000000000")))
                dialog.dismiss()
            }
        } else {
            // On failure, the server message is shown under a "Failed" label. "Okay" still routes
            // to the ticket list and finishes.
            val dialog = Dialog(this.context, R.style.CustomDialogThemeLightBg)
            dialog.setContentView(R.layout.dialog_show_popup)
            dialog.setCancelable(false)
            if (!(context as Activity).isFinishing) {
                dialog.show()
            }
            val iv_close = dialog.findViewById<AppCompatImageView>(R.id.iv_close)
            iv_close.visibility = View.INVISIBLE
            val btn_read_more = dialog.findViewById<AppCompatButton>(R.id.btn_read_more)
            btn_read_more.text = "Okay"
            val read_text = dialog.findViewById<TextView>(R.id.read_text)
            read_text.text = submitIssueRes.message
            val tv_success = dialog.findViewById<TextView>(R.id.tv_success)
            tv_success.visibility = View.VISIBLE
            tv_success.text = "Failed"
            read_text.setTextColor(ContextCompat.getColor(this.context, R.color.colorBlack))
            btn_read_more.setOnClickListener {
                dialog.dismiss()
                startActivity(
                    Intent(
                        this@RaiseTicketSubItemActivity,
                        TrackMyTicketsActivity::class.java
                    )
                )
                finish()
            }
        }
    }

    /**
     * An empty command list means nothing is waiting to sync, so the step passes and the
     * subscription check follows. Any pending command fails the step and shows the alert at once,
     * with no delay.
     */
    override fun showBleCmdDetailsRes(res: SyncCommandsRes) {
        progressBar.visibility = View.INVISIBLE
        if (res.body.isEmpty()){
            iv_ble_wifi_tick.visibility = View.VISIBLE
            stepMap["Checking if the device synced after the recharge"] = "Pass"
            getPurifierDetails()
        }else{
            iv_ble_wifi_error.visibility = View.VISIBLE
            stepMap["Checking if the device synced after the recharge"] = "Failed"
            showBotAlert(" I don't think you have synced your purifier after you did the recharge. Please go near your purifier, go to the home screen of this app and press the sync button. Once the sync is complete your device should work.")
        }
    }

    /**
     * A successful bot status means the device is online, and the flow continues to the
     * subscription check. Otherwise the alert follows after 1 second.
     */
    override fun showBidStatus(res: BIDStatusRes) {
        progressBar.visibility = View.INVISIBLE
        if (res.success) {
            iv_ble_wifi_tick.visibility = View.VISIBLE
            stepMap["Checking if your device is connected to the internet"] = "Pass"
            getPurifierDetails()
        } else {
            iv_ble_wifi_error.visibility = View.VISIBLE
            stepMap["Checking if your device is connected to the internet"] = "Failed"
            mHandler.postDelayed({
                showBotAlert("Your purifier is not connected to internet, please go to our home screen and connect to the Wi-Fi")
            }, 1000)
        }

    }

    /**
     * Both branches of the check below set the same text, so the message is always shown as given.
     * The buttons behave like those in showValidityAlert: "Okay" closes the query as resolved and
     * "Already Tried That" files a ticket.
     */
    private fun showBotAlert(message: String) {
        val dialog = Dialog(mContext, R.style.CustomDialogThemeLightBg)
        dialog.setContentView(R.layout.dialog_logout)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        if (!(context as Activity).isFinishing) {
            dialog.show()
        }
        val tv_title = dialog.findViewById<TextView>(R.id.dialog_title)
        if (message == "wifi") {
            tv_title.text = message
        } else {
            tv_title.text = message
        }
        val tv_confirm = dialog.findViewById<AppCompatTextView>(R.id.tv_confirm)
        tv_confirm.text = "Okay"
        tv_confirm.setOnClickListener {
            submitResolvedIssue()
            dialog.dismiss()
        }
        val tv_cancel = dialog.findViewById<AppCompatTextView>(R.id.tv_cancel)
        tv_cancel.text = "Already Tried That"
        tv_cancel.setOnClickListener {
            this@RaiseTicketSubItemActivity.dialog.show()
            presenter.submitIssue(
                BookIssueIp(session.getCustId()!!,
                    issueType, session.getMachineID()!!, slotIdDate, slotTime,
                    session.getPhno()!!, 0, et_comments.text.toString(), "app", null, null,
                    null, null, "[Tried that already]" + stepMap, null, null, null, null, null
                )
            )
            dialog.dismiss()
        }

    }

    /**
     * The toolbar home/up item closes the screen. Every other item is left to the base class.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        var isDone = false
        if (item.itemId == android.R.id.home) {
            finish()
            isDone = true
        } else
            isDone = super.onOptionsItemSelected(item)
        return isDone
    }

    /**
     * The !! throws on a null view. Only the three views registered in onCreate reach this
     * handler.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.iv_back -> {
                finish()
            }
            R.id.btn_raise_ticket -> {
                submitIssue()
            }
            R.id.iv_eye -> {
                showImage()
            }
        }
    }

    /**
     * A new adapter and listener replace any previous ones each time this runs. The listener
     * copies the selected label, so position 0 stores "-".
     */
    private fun loadOtherIssuesOptions() {
        val dataAdapter = ArrayAdapter(
            this,
            R.layout.simple_spinner_item, filterOtherIssues
        )

        dataAdapter.setDropDownViewResource(
            R.layout.simple_spinner_dropdown_item)
        spinner_issues.adapter = dataAdapter
        spinner_issues.onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parentView: AdapterView<*>?,
                selectedItemView: View?,
                position: Int,
                id: Long
            ) {
                filterOtherIssuesType = spinner_issues.selectedItem.toString()
            }

            override fun onNothingSelected(parentView: AdapterView<*>?) {
            }
        }
    }

    /**
     * A cancellable popup showing the inlet-valve picture. It can be closed by the close icon, by
     * a touch outside or by back. Glide loads the drawable only while the activity is not
     * finishing.
     */
    private fun showImage() {
        val dialog = Dialog(this.context, R.style.CustomDialogThemeLightBg)
        dialog.setContentView(R.layout.popup_image)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        if (!(context as Activity).isFinishing) {
            dialog.show()
        }
        val iv_close = dialog.findViewById<AppCompatImageView>(R.id.iv_close)
        iv_close.visibility = View.VISIBLE
        iv_close.setOnClickListener {
            dialog.dismiss()
        }
        val banner_image = dialog.findViewById<AppCompatImageView>(R.id.banner_image)
        banner_image.visibility = View.VISIBLE
        if (!(context as Activity).isFinishing)
            Glide.with(this.context).load(R.drawable.ic_inlet_valve).into(banner_image)
    }
}
