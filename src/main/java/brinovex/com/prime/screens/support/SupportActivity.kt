/*
 * Shows the support screen inside the base activity's layout, with bottom navigation. After a
 * login check, it asks the presenter for the support phone and email and for the device's
 * notification-permission state. Replies come back through the view callbacks. Contact data fills
 * the tap-to-dial and tap-to-mail rows. A permission body saying notifications are off triggers a
 * second request, and a matching reply to that shows a dialog leading to the app's settings.
 * Refresh-token replies either save a new token and reload, or log out. The presenter is built in
 * init, and every request helper uses it with !!, so none may run before init.
 */
package brinovex.com.prime.screens.support

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.moengage.inapp.MoEInAppHelper
import com.moengage.widgets.NudgeView

import brinovex.com.prime.R
import brinovex.com.prime.customviews.MultiStateView
import brinovex.com.prime.eventTracking.EventTracker
import brinovex.com.prime.models.BookIssueRes
import brinovex.com.prime.models.CommonResStructure
import brinovex.com.prime.models.ServiceContactsRes
import brinovex.com.prime.screens.PopUpUrlActivity
import brinovex.com.prime.screens.SessionManager
import brinovex.com.prime.screens.base.BaseActivity
import brinovex.com.prime.screens.dashboard.DashBoardActivity
import brinovex.com.prime.screens.faq.FAQActivity
import brinovex.com.prime.screens.raiseaticket.RaiseTicketActivity
import brinovex.com.prime.screens.trackmytickets.TrackMyTicketsActivity
import brinovex.com.prime.utils.CommonUtils
import brinovex.com.prime.utils.toast

class SupportActivity : BaseActivity(), View.OnClickListener, ISupportView {


    /**
     * Built in init and dereferenced with !! by every request helper and by showPermission.
     */
    private var iSupportPresenter: ISupportPresenter? = null
    /**
     * Assigned in init and used as the start context for the chat page.
     */
    lateinit var mContext: Context
    /**
     * Built in onCreate before the login check; its machineID and custId are forced non-null
     * whenever the permission or popup request is sent.
     */
    lateinit var session: SessionManager
    /**
     * Read only in showServiceContactsRes: when true, a successful contacts reply also opens the
     * chat page in PopUpUrlActivity.
     */
    private var chatButton: Boolean = false
    private var webhookUrl: String? = null
    /**
     * Raw number and address from the latest successful contacts reply; both start empty, so
     * onClick ignores taps on them until that reply arrives.
     */
    private var phone = ""
    private var email = ""
    private var eventTracker: EventTracker?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflates into the base activity's fragment_layout container, so base views such as
        // appbar and the toolbar title exist and can be hidden next.
        layoutInflater.inflate(R.layout.activity_support, findViewById<LinearLayout>(R.id.fragment_layout))

        showBottomNavigation()

        appbar?.visibility = View.GONE
        findViewById<AppCompatTextView>(R.id.menu_toolbar_title).visibility = View.GONE


        session = SessionManager(this)

        // Without a login, checkLogin is called and this screen finishes and returns before init,
        // so no presenter is made and no request is sent.
        if (!session.isLoggedIn) {
            session.checkLogin()
            finish()
            return
        }

        init()


    }

    override fun onResume() {
        super.onResume()
        // Marks the support tab as selected each time the screen resumes, such as on return from a
        // screen opened here.
        findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.action_support

    }

    private fun init() {
        mContext = this
        // The activity serves as both view and context, so presenter results reach the
        // ISupportView methods below.
        iSupportPresenter = SupportPresenter(this, this)
        findViewById<LinearLayout>(R.id.rl_report).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.rl_faqs).setOnClickListener(this)
        findViewById<AppCompatTextView>(R.id.tv_phone).setOnClickListener(this)
        findViewById<AppCompatTextView>(R.id.tv_mail).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.rl_my_issues).setOnClickListener(this)
        findViewById<AppCompatTextView>(R.id.tv_contact_us).setOnClickListener(this)
        getServiceContacts()
        EventTracker.initialize(applicationContext)
        eventTracker = EventTracker.getInstance()
    }


    override fun onStart() {
        super.onStart()
        findViewById<NudgeView>(R.id.nudge).initialiseNudgeView(this)
        // Runs on every start, so the nudge view is set up and pending in-app messages are shown
        // each time the screen becomes visible.
        MoEInAppHelper.getInstance().showInApp(context)
    }

    /**
     * Asks the presenter to exchange the stored refresh token for a new login token; the answer
     * comes back in showRefreshTokenRes or, on a 403, in showRefTokenRes.
     */
    private fun getRefreshToken() {
        Log.d("token", CommonUtils.getRefreshToken())
        iSupportPresenter!!.getRefreshedToken()
    }

    private fun getServiceContacts() {
        // Stays loading until one of the response callbacks sets it back to content.
        findViewById<MultiStateView>(R.id.multistateview).viewState = MultiStateView.VIEW_STATE_LOADING
        iSupportPresenter!!.getServiceContacts()

        // Sent right after the contacts request without waiting for it, so the two replies can
        // arrive in either order; each one resets the view to content.
        getNotificationPermission()
    }

    private fun getNotificationPermission() {
        // Both session ids are forced non-null; a null machine or customer id throws here.
        iSupportPresenter!!.getPermissionsCheck(session.machineID!!, session.custId!!)
    }

    /**
     * Handles taps on the six views registered in init. Each branch logs a tracking event before
     * acting, except the email row, which logs none; the contact-us branch only logs.
     */
    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.rl_faqs -> {
                eventTracker?.trackEvent("a_helpdesk_faq_clicked")
                startActivity(Intent(this, FAQActivity::class.java))

            }
            R.id.rl_my_issues -> {
                eventTracker?.trackEvent("a_helpdesk_trackmyticket_clicked")
                startActivity(Intent(this, TrackMyTicketsActivity::class.java))

            }
            R.id.rl_report -> {
                eventTracker?.trackEvent("a_helpdesk_reportissue_clicked")
                startActivity(Intent(this, RaiseTicketActivity::class.java))
            }
            R.id.tv_contact_us -> {
                eventTracker?.trackEvent("a_helpdesk_contactus_clicked")

            }
            R.id.tv_phone -> {
                eventTracker?.trackEvent("a_helpdesk_phonenumber_clicked")

                if (phone.isNotEmpty()) {
                    val uri = "tel:$phone"
                    // ACTION_DIAL only fills in the dialer, so no call permission is needed; the
                    // raw number, not the formatted label, is dialed.
                    startActivity(Intent(Intent.ACTION_DIAL, Uri.parse(uri)))
                }
            }
            R.id.tv_mail -> {
                if (email.isNotEmpty()) {

                    // Uri.fromParts with the mailto scheme puts the address in the scheme-specific
                    // part, and the chooser lets the user pick a mail app each time.
                    val intent = Intent(
                        Intent.ACTION_SENDTO, Uri.fromParts(
                            "mailto", email, null
                        )
                    )
                    startActivity(Intent.createChooser(intent, "Send email..."))

                }
            }
        }
    }


    override fun showServiceContactsRes(res: ServiceContactsRes) {
        // Content state is set before success is checked, so a failed reply still clears the
        // loading view and then only shows a toast.
        findViewById<MultiStateView>(R.id.multistateview).viewState = MultiStateView.VIEW_STATE_CONTENT
        if (res.success) {
            if (chatButton) {
                // The chat address carries the current machine id and login token as query values.
                webhookUrl = "https://chat.example/chat/index/?id=3&channel=Android&device=" + session.machineID + "&token=" + CommonUtils.getLoginToken()
                startActivity(Intent(mContext, PopUpUrlActivity::class.java).putExtra("url", webhookUrl))
            }

            val contacts = res.body

            phone = contacts.support_phone_number
            // A number of at least 11 characters is grouped: 01234567890 shows as 012-3456-7890.
            // A shorter one shows as it is. phone keeps the raw digits for dialing.
            // Formats the number as XXX-XXXX-XXXX
            val result = if (phone.length >= 11) {
                // Only the first 11 characters reach the label; for a 12-character number the last
                // one is left out of the text, while dialing still uses the whole value.
                val first = phone.substring(0, 3)
                val middle = phone.substring(3, 7)
                val last = phone.substring(7, 11)
                "$first-$middle-$last"
            } else phone
            findViewById<AppCompatTextView>(R.id.tv_phone).text = result

            // The call row follows the shown text, so an empty number hides it; the mail row below
            // follows the same rule.
            if (result.isNotEmpty()) {
                findViewById<RelativeLayout>(R.id.rl_call).visibility = View.VISIBLE
            } else {
                findViewById<RelativeLayout>(R.id.rl_call).visibility = View.GONE
            }

            email = contacts.support_email_id
            findViewById<AppCompatTextView>(R.id.tv_mail).text = email

            if (email.isNotEmpty()) {
                findViewById<RelativeLayout>(R.id.rl_mail).visibility = View.VISIBLE
            } else {
                findViewById<RelativeLayout>(R.id.rl_mail).visibility = View.GONE
            }


        } else {
            toast(res.message)
        }
    }

    override fun showRefreshTokenRes(res: CommonResStructure) {

        findViewById<MultiStateView>(R.id.multistateview).viewState = MultiStateView.VIEW_STATE_CONTENT
        if (res.success) {
            CommonUtils.saveLoginToken(res.body)
            // On success the new token is saved first, so the repeated contacts and permission
            // requests run with it; on failure the user is logged out unless the screen is already
            // finishing.
            getServiceContacts()

        } else if (!isFinishing) {

            CommonUtils.logOut(this)

        }

    }

    override fun showMsg(string: String?) {
        // The message text is ignored: no-internet, HTTP error codes and transport errors only
        // clear the loading state and show nothing else.
        findViewById<MultiStateView>(R.id.multistateview).viewState = MultiStateView.VIEW_STATE_CONTENT
    }

    override fun showTokenRes() {
        // Reached on a 403 to the contacts request; it only clears loading and starts no token
        // refresh.
        findViewById<MultiStateView>(R.id.multistateview).viewState = MultiStateView.VIEW_STATE_CONTENT
    }

    override fun showRefTokenRes() {
        findViewById<MultiStateView>(R.id.multistateview).viewState = MultiStateView.VIEW_STATE_CONTENT
        // Reached on a 403 to the refresh request; logout is skipped when the screen is already
        // finishing.
        if (!isFinishing) {
            CommonUtils.logOut(this)
        }
    }

    override fun showPermission(res: BookIssueRes) {
        findViewById<MultiStateView>(R.id.multistateview).viewState = MultiStateView.VIEW_STATE_CONTENT
        if (res.success) {
            // Exact string match: any other body, even with different case or spacing, sends no
            // popup request.
            if (res.body == "Device notification permissions enabled : false") {
                iSupportPresenter!!.getNotificationPopUp(session.machineID!!, session.custId!!)

            }
        }
    }

    override fun showPopUp(res: BookIssueRes) {
        findViewById<MultiStateView>(R.id.multistateview).viewState = MultiStateView.VIEW_STATE_CONTENT
        if (res.success) {
            // The dialog appears only when the body equals this exact text and success is true.
            if (res.body == "Show notification popup : true") {

                showCustomAlertDialog(this)
            }
        }
    }

    private fun showCustomAlertDialog(mContext: Context) {
        // Skips the dialog for a finishing activity, since Android cannot attach a dialog window
        // to an activity that is going away.
        if (mContext is Activity) {
            if (mContext.isFinishing) {
                return
            }
        }
        val builder = AlertDialog.Builder(mContext, R.style.ProgressBarTheme)
        builder.setMessage("You are missing important updates about your purifier and service. PureFlow would like to send you notifications.")
        builder.setPositiveButton(mContext.getString(R.string.yes)) { _, _ ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(
                        this,
                        Manifest.permission.POST_NOTIFICATIONS
                    )
                    != PackageManager.PERMISSION_GRANTED
                ) {
                    val intent = Intent( Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + packageName));
                    finish();
                    startActivity(intent)
                }
            }
        }
        builder.setNegativeButton(mContext.getString(R.string.not_now)) { dialog, _ ->
            dialog.dismiss()
        }
        // Back or an outside tap closes the dialog the same way as the not-now button.
        builder.setCancelable(true)
        val alert = builder.create()
        alert.show()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // After the default back handling, the dashboard starts in a cleared task with no
        // transition, so back from here leads to the dashboard as the only screen in the task.
        val i = Intent(this, DashBoardActivity::class.java)
        i.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(i)
        overridePendingTransition(0, 0)
        finish()
    }
}
