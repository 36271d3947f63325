/*
 * Terms screen that shows three terms paragraphs with bold headings, enables an agree button only
 * when four checkboxes are checked, and on agreement sends the answer list it was started with to
 * the server. Setup happens in init(), which also serves as the retry from the error state. A
 * click leads to uploadProfilingQuestions(), which shows a progress dialog and calls
 * DPTermsPresenter. The presenter answers through the IDPTermsView callbacks:
 * showProfileQuestionUpdateRes opens the dashboard on success, and showMsg switches to the error
 * view and shows a toast.
 */
package brinovex.com.prime.screens.termsandconditions

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.StyleSpan
import android.view.View
import android.widget.Button
import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import com.google.android.material.bottomnavigation.BottomNavigationView

import kotlinx.android.synthetic.main.activity_dpterms_and_conditions.*

import brinovex.com.prime.R
import brinovex.com.prime.customviews.MultiStateView
import brinovex.com.prime.eventTracking.EventTracker
import brinovex.com.prime.models.ProfilingQuestionsUpdatedRes
import brinovex.com.prime.models.input.ProfilingQuestionsIP
import brinovex.com.prime.screens.SessionManager
import brinovex.com.prime.screens.base.BaseActivity
import brinovex.com.prime.screens.dashboard.DashBoardActivity
import brinovex.com.prime.utils.CommonUtils
import brinovex.com.prime.utils.toast

class DPTermsAndConditionsActivity : BaseActivity(), IDPTermsView {

    /**
     * Progress dialog shown during the upload; a new one is created each time init() runs.
     */
    lateinit var progress: Dialog
    lateinit var sessionManager: SessionManager
    lateinit var mContext: Context
    private var presenter: IDPTermsPresenter? = null
    /**
     * Answers passed in through the intent and sent unchanged in the upload request; it stays
     * empty if the intent has no extras.
     */
    private var questionMapList: ArrayList<ProfilingQuestionsIP.Question> = ArrayList()
    private var eventTracker: EventTracker ?= null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflates this screen's layout into the fragment_layout container already in the
        // activity's view hierarchy, so the synthetic view references used in init() resolve only
        // after this call.
        layoutInflater.inflate(R.layout.activity_dpterms_and_conditions, findViewById<LinearLayout>(R.id.fragment_layout))
        init()
        // Assigned after init(), so the listeners reach it through ?. and the event is skipped
        // while it is still null.
        eventTracker = EventTracker.getInstance()
    }

    private fun init() {
        // The toolbar, app bar and bottom navigation are hidden so this screen supplies its own
        // back control.
        toolbar!!.visibility = View.GONE
        appbar!!.visibility = View.GONE
        findViewById<BottomNavigationView>(R.id.bottom_navigation)!!.visibility = View.GONE
        mContext = this@DPTermsAndConditionsActivity
        // The content state, which the error button's retry comes back to.
        findViewById<MultiStateView>(R.id.multistateview).viewState = MultiStateView.VIEW_STATE_CONTENT
        sessionManager = SessionManager(mContext)
        progress = CommonUtils.progressDialog(mContext)
        presenter = DPTermsPresenter(this)
        //Receive intent data
        val extras = intent.extras
        if (extras != null) {
            // When extras exist they must hold the list under this key, or the non-null assertion
            // throws.
            questionMapList = extras.getParcelableArrayList<ProfilingQuestionsIP.Question>("questionMapList")!!
        }
        termsPaymentFrequency()
        termsRechargePlan()
        termsServiceMaintenance()
        // The master checkbox copies its state to the other three, and their own listeners run
        // too, so the button state is recomputed several times. Unchecking one box later leaves
        // the master checked, but the button still turns disabled.
        checkbox_agree.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                checkbox_service.isChecked = true
                checkbox_privacy.isChecked = true
                checkbox.isChecked = true
            } else {
                checkbox_service.isChecked = false
                checkbox_privacy.isChecked = false
                checkbox.isChecked = false
            }
            updateAgreeButtonState()
        }
        checkbox.setOnCheckedChangeListener { _, _ -> updateAgreeButtonState() }
        checkbox_privacy.setOnCheckedChangeListener { _, _ -> updateAgreeButtonState() }
        checkbox_service.setOnCheckedChangeListener { _, _ -> updateAgreeButtonState() }

        updateAgreeButtonState()

        btn_agree.setOnClickListener {
            eventTracker?.trackEvent("a_tandc_agreement_clicked")
            // The upload starts only when all four boxes are checked, the same rule
            // updateAgreeButtonState() uses to enable the button.
            if (checkbox_agree.isChecked &&
                    checkbox.isChecked &&
                    checkbox_privacy.isChecked &&
                    checkbox_service.isChecked) {
                uploadProfilingQuestions()
            }
        }
        iv_back!!.setOnClickListener { finish() }
    }

    private fun uploadProfilingQuestions() {
        // The dialog is dismissed on any response or in showMsg.
        progress.show()
        // The request carries the customer id from the session, the answer list from the intent
        // and a fixed version tag.
        presenter!!.updateProfilingQuestionsText(ProfilingQuestionsIP(sessionManager.getNewCustId(),
                questionMapList, "v1.0"))
    }

    override fun showProfileQuestionUpdateRes(res: ProfilingQuestionsUpdatedRes) {
        progress.dismiss()
        // When success is false the dialog closes and the screen stays as it is, with no message.
        // On success the dashboard opens and this screen finishes, so back does not return here.
        if (res.success) {
            val intent = Intent(mContext, DashBoardActivity::class.java)
            startActivity(intent)
            finish()
        }
    }

    override fun showMsg(string: String?) {
        findViewById<MultiStateView>(R.id.multistateview).viewState = MultiStateView.VIEW_STATE_ERROR
        if (progress.isShowing) {
            progress.dismiss() //hiding the progress
        }
        // Retry reruns the whole of init(), which resets the content state, builds a new presenter
        // and dialog, and registers every listener again.
        findViewById<Button>(R.id.error_button).setOnClickListener { init() }
        toast(string!!)
    }

    private fun updateAgreeButtonState() {
        // True only when all four boxes are checked; the button is then enabled and drawn blue,
        // otherwise grey with the disabled text colour.
        val isChecked = (checkbox_service.isChecked && checkbox_agree.isChecked &&
                checkbox_privacy.isChecked && checkbox.isChecked)
        btn_agree.isEnabled = isChecked
        if (isChecked) {
            btn_agree.setBackgroundResource(R.drawable.bg_round_blue)
            btn_agree.setTextColor(ContextCompat.getColor(mContext, R.color.colorWhite))
        } else {
            btn_agree.setBackgroundResource(R.drawable.bg_round_grey)
            btn_agree.setTextColor(ContextCompat.getColor(mContext, R.color.appDisabledTextColor))
        }
    }

    private fun termsPaymentFrequency() {
        val string = "Payment process & frequency: Once you rent a PureFlow purifier, you need to pay the prepaid rental amount monthly, quarterly, bi-annually or annually."
        val keywordPaymentProcessIndex = string.indexOf("Payment process & frequency:")
        val spannableStringPaymentProcess = SpannableString(string)
        // Bolds the heading: the keyword is 28 characters including the colon, and indexOf finds
        // it at 0, so the span covers 0 to 28.
        spannableStringPaymentProcess.setSpan(StyleSpan(Typeface.BOLD), keywordPaymentProcessIndex,
                keywordPaymentProcessIndex + (27 + 1), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        checkBoxView.setText(spannableStringPaymentProcess)
        checkBoxView.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun termsRechargePlan() {
        val string = "Recharge and plan validity: Your billing cycle always starts from the validity end date and not from the date of payment."
        val keywordRechargePlanIndex = string.indexOf("Recharge and plan validity:")
        val spannableStringRechargePlan = SpannableString(string)
        // "Recharge and plan validity:" is 27 characters, so the bold span runs from 0 to 27.
        spannableStringRechargePlan.setSpan(StyleSpan(Typeface.BOLD), keywordRechargePlanIndex,
                keywordRechargePlanIndex + (26 + 1), 0)
        tv_privacy_policy.setText(spannableStringRechargePlan)
        tv_privacy_policy.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun termsServiceMaintenance() {
        val string = "Service and maintenance: Our service schedule will not be periodic but based on water quality and consumption parameters we collect from your IOT device. Trust us to alert you when service is due."
        val keywordServiceMaintenanceIndex = string.indexOf("Service and maintenance:")
        val spannableStringServiceMaintenance = SpannableString(string)
        // "Service and maintenance:" is 24 characters, so the bold span runs from 0 to 24.
        spannableStringServiceMaintenance.setSpan(StyleSpan(Typeface.BOLD), keywordServiceMaintenanceIndex,
                keywordServiceMaintenanceIndex + 24, 0)
        tv_service.setText(spannableStringServiceMaintenance)
        tv_service.movementMethod = LinkMovementMethod.getInstance()
    }
}
