/*
 * Screen where the user enters a 4-digit OTP sent to the phone number passed in the intent, and is
 * then routed onward. The activity hands each request to an OtpVerifyPresenter, shows a progress
 * dialog while it waits, and gets results back through the IOtpVerifyView callbacks. A verified
 * new user goes to sign-up. For an existing user, a login-details request follows; its answer
 * opens a session, sets the analytics identity and picks the next screen from the redirect flag
 * saved at verification. A 40-second countdown hides the resend link until it ends, and a resend
 * reruns the whole setup.
 */
package brinovex.com.prime.screens.otpverification

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.moengage.core.analytics.MoEAnalyticsHelper

import `in`.aabhasjindal.otptextview.OTPListener
import `in`.aabhasjindal.otptextview.OtpTextView

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_otpverification.*

import theflyy.com.flyy.Flyy

import brinovex.com.prime.R
import brinovex.com.prime.common.Constants
import brinovex.com.prime.eventTracking.EventTracker
import brinovex.com.prime.models.LoginDetailsRes
import brinovex.com.prime.models.SignUpRes
import brinovex.com.prime.models.VerifyOTPRes
import brinovex.com.prime.models.input.VerifyOtpIp
import brinovex.com.prime.screens.SessionManager
import brinovex.com.prime.screens.base.BaseActivity
import brinovex.com.prime.screens.gigorsubscriber.GigOrSubscriberActivity
import brinovex.com.prime.screens.kyc.KycActivity
import brinovex.com.prime.screens.login.LoginActivity
import brinovex.com.prime.screens.profilingquestions.ProfilingQuestionsActivity
import brinovex.com.prime.screens.signup.SignUpActivity
import brinovex.com.prime.utils.CommonUtils
import brinovex.com.prime.utils.toast

class OTPVerification : BaseActivity(), IOtpVerifyView, View.OnClickListener {

    /**
     * These lateinit fields are set in init(), which runs again after each resend, so each run
     * gives them fresh instances.
     */
    lateinit var mContext: Context
    lateinit var progress: Dialog
    lateinit var sessionManager: SessionManager
    lateinit var otpText: String
    lateinit var presenter: IOtpVerifyPresenter
    /**
     * Phone number from the intent's Constants.PHONE extra; it is shown in the prompt and sent
     * with every request.
     */
    lateinit var phNo: String

    /**
     * Saved from the verification response and read later by showLoginDetailsRes to pick the next
     * screen.
     */
    private var redirectFlag: String? = null

    private var otpTextView: OtpTextView? = null

    private var eventTracker: EventTracker? = null

    /**
     * Closes the progress dialog before the base activity's own teardown.
     */
    override fun onDestroy() {
        dismissProgressDialog()
        super.onDestroy()
    }

    private fun dismissProgressDialog() {
        // Dismisses only while the dialog is showing and the activity is neither finishing nor
        // destroyed.
        if(!isFinishing && !isDestroyed && progress.isShowing){
            progress.dismiss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflates this screen's layout into the base activity's fragment_layout container instead
        // of setting it as the content view.
        layoutInflater.inflate(R.layout.activity_otpverification, findViewById<LinearLayout>(R.id.fragment_layout))
        init()
        // Every use of eventTracker is a safe call, so tracking is skipped whenever it is null.
        EventTracker.initialize(applicationContext)
        eventTracker = EventTracker.getInstance()
    }

    private fun init(){
        // Hides the base activity's toolbar, app bar and bottom navigation for this step.
        toolbar!!.visibility = View.GONE
        appbar!!.visibility = View.GONE
        findViewById<BottomNavigationView>(R.id.bottom_navigation).visibility = View.GONE
        mContext = this
        sessionManager = SessionManager(mContext)
        // The presenter gets this activity as its view, so every result comes back through the
        // callbacks below.
        presenter = OtpVerifyPresenter(this)
        progress = CommonUtils.progressDialog(mContext)

        // phNo is read right after this block, so the launching intent must carry extras with the
        // phone number.
        intent.extras?.let {
            phNo = "${it.getString(Constants.PHONE)}"
        }
        tv_phone.text = "Submit the 4-digit OTP we sent to your mobile number ${phNo}"
        setDataToOTPView()

        btn_continue.setOnClickListener(this)
        tv_resend.setOnClickListener(this)
        iv_back.setOnClickListener(this)
        tv_change_number.setOnClickListener(this)

        // Counts down 40 seconds in 1-second ticks. Each tick updates the resend label, and
        // onFinish swaps that label for the resend link. The timer is not kept in a field, so each
        // call to init() starts a new one.
        object : CountDownTimer(40000, 1000) {

            override fun onTick(millisUntilFinished: Long) {
                // Formats the remaining time as minutes and seconds. For example, 35000 ms gives 0
                // minutes and 35 seconds, shown as 00:35. Within the 40-second span the minutes
                // part is always 00.
                val timeLeft = String.format(
                    FORMAT,
                    TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.MINUTES.toMinutes(
                        TimeUnit.MILLISECONDS.toHours(millisUntilFinished)
                    ),
                    TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MILLISECONDS.toSeconds(
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)
                    )
                )
                tv_resend_code.text = "Resend code in $timeLeft"
            }

            override fun onFinish() {
                tv_resend_code.visibility = View.GONE
                tv_resend.visibility = View.VISIBLE
            }
        }.start()
    }

    override fun onClick(v: View?) {
        when(v!!.id){
            R.id.btn_continue->{
                eventTracker?.trackEvent("a_submit_otp_clicked")
                verifyOTP()
            }
            R.id.iv_back->{
                finish()
            }
            R.id.tv_resend->{
                eventTracker?.trackEvent("a_resend_otp_clicked")
                resendOTP()
            }
            R.id.tv_change_number->{
                // Opens the login screen without finishing this one, so this screen stays on the
                // back stack.
                startActivity(Intent(this, LoginActivity::class.java))
            }
        }
    }

    private fun resendOTP(){
        // Whichever callback answers closes the dialog: showSendOtpRes on success, showMsg
        // otherwise.
        progress.show()
        presenter.sendOTP(phNo)
    }

    private fun setDataToOTPView(){
        otpTextView = findViewById(R.id.otp_view)
        otpTextView!!.setOtpListener(object : OTPListener{
            // Called on each edit of the OTP field. It disables continue, hides the error text and
            // clears the field's error state until the OTP is complete again.
            override fun onInteractionListener() {
                btn_continue.setBackgroundResource(R.drawable.bg_round_grey)
                btn_continue.setTextColor(ContextCompat.getColor(mContext, R.color.appDisabledTextColor))
                btn_continue.isEnabled = false
                tv_error_otp.visibility = View.GONE
                otpTextView!!.resetState()
            }

            // Called once all digits are filled; it enables continue, though verifyOTP still
            // checks for exactly 4 characters.
            override fun onOTPComplete(otp: String) {
                btn_continue.isEnabled = true
                btn_continue.setBackgroundResource(R.drawable.bg_round_blue)
                btn_continue.setTextColor(ContextCompat.getColor(mContext, R.color.colorWhite))
            }

        })
    }

    /**
     * Shared path for error and info text from the presenter; it closes the progress dialog first
     * so the dialog does not stay over the message.
     */
    override fun showMsg(string: String?) {
        dismissProgressDialog()
        toast(string!!)
    }

    /**
     * Reached when the verify request returns HTTP 403; it marks the OTP field and shows the error
     * line.
     */
    override fun showOTPError() {
        dismissProgressDialog()
        otpTextView!!.showError()
        tv_error_otp.visibility = View.VISIBLE
    }

    private fun verifyOTP(){
        // Reads the typed OTP. Only exactly 4 characters pass the check below; a 3-digit entry,
        // for example, shows the error and sends no request.
        otpText = otpTextView!!.otp!!
        if(otpText.isNotEmpty() && otpText.length == 4) {
            progress.show()
            presenter.verifyOtp(
                VerifyOtpIp(
                    phno = phNo,
                    otp = otpText
                )
            )
        }else{
            otpTextView!!.showError()
            tv_error_otp.visibility = View.VISIBLE
        }
    }

    /**
     * The dialog is closed in both branches, so for an existing user the following login-details
     * request runs without it.
     */
    override fun showVerifyOtpRes(verifyOTPRes: VerifyOTPRes) {
        dismissProgressDialog()
        val isNewUser = verifyOTPRes.new_user
        // Saved before the login-details request because showLoginDetailsRes, which handles its
        // answer, reads this flag.
        redirectFlag = verifyOTPRes.redirect_flag
        if(!isNewUser){
            getUserDetails()
        }else{
            startActivity(Intent(this, SignUpActivity::class.java).putExtra(Constants.PHONE, phNo))
            finish()
        }
        // Identifies the tracked user by phone number in both branches, after the next screen has
        // been started.
        eventTracker?.setUser(phNo)
    }

    private fun getUserDetails(){
        presenter.getLoginDetails(phNo)
    }

    override fun showLoginDetailsRes(loginDetailsRes: LoginDetailsRes) {
        // Acts only on a successful response; otherwise nothing happens and the screen stays open.
        if(loginDetailsRes.success){
            val userId = loginDetailsRes.body.user_id
            val newUserId = loginDetailsRes.body.new_user_Id
            val name = loginDetailsRes.body.name
            val email = loginDetailsRes.body.email
            val phoneNo = loginDetailsRes.body.phone
            // Stores the ids, email and phone in the session, then sets the name separately.
            sessionManager.createLoginSession(userId, newUserId , email, phoneNo)
            sessionManager.name = name
            // Sets the analytics identity; the alias is a fixed prefix joined to the phone number
            // from the response.
            MoEAnalyticsHelper.setAlias(context, "DP-91" + phoneNo)
            MoEAnalyticsHelper.setFirstName(context, name)
            MoEAnalyticsHelper.setMobileNumber(context, phoneNo)
            MoEAnalyticsHelper.setEmailId(context, email)
            Flyy.setUser(phoneNo)
            Flyy.setUsername(name)

            // Routes by the flag saved at verification. Each of the four known values opens its
            // screen and finishes this one; a null or any other value leaves the user here.
            redirectFlag?.let {
                when(it){
                    "SIGNUP" ->{
                        startActivity(Intent(this, SignUpActivity::class.java).putExtra(Constants.PHONE, phNo))
                        finish()
                    }
                    "KYC" -> {
                        startActivity(Intent(this, KycActivity::class.java))
                        finish()
                    }
                    "HOME" ->{
                        startActivity(Intent(this, GigOrSubscriberActivity::class.java))
                        finish()
                    }
                    "PROFILING" ->{
                        startActivity(Intent(this, ProfilingQuestionsActivity::class.java))
                        finish()
                    }
                }
            }
        }
    }

    /**
     * After a resend, hides the resend link and shows the countdown label again. It then reruns
     * init(), which restarts the 40-second timer and recreates the presenter, session manager,
     * dialog and listeners.
     */
    override fun showSendOtpRes(res: SignUpRes) {
        dismissProgressDialog()
        toast(res.message)
        tv_resend.visibility = View.GONE
        tv_resend_code.visibility = View.VISIBLE
        init()
    }

    companion object {
        /**
         * Two zero-padded numbers, minutes then seconds, for example 00:35.
         */
        private const val FORMAT = "%02d:%02d"
    }
}
