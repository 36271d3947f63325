/*
 * Login screen that collects a phone number and asks LoginPresenter to send an OTP, then opens OTP
 * verification on success. Typing stores the text in phoneNumber and enables or disables submit. A
 * click validates the number with Validation.isValidNumber, shows a progress dialog and calls the
 * presenter. The presenter answers through showSendOtpRes or showMsg, and both close the dialog
 * before toasting. The layout is inflated into the base activity's container with its toolbar, app
 * bar and bottom navigation hidden, and the back button calls finishAffinity.
 */
package brinovex.com.prime.screens.login

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.LinearLayout

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView

import com.google.android.material.bottomnavigation.BottomNavigationView

import brinovex.com.prime.R
import brinovex.com.prime.common.Constants
import brinovex.com.prime.eventTracking.EventTracker
import brinovex.com.prime.models.SignUpRes
import brinovex.com.prime.screens.base.BaseActivity
import brinovex.com.prime.screens.otpverification.OTPVerification
import brinovex.com.prime.utils.CommonUtils
import brinovex.com.prime.utils.toast
import brinovex.com.prime.utils.Validation

class LoginActivity : BaseActivity(), ILoginView, View.OnClickListener {

    /**
     * Set in onCreate after EventTracker.initialize. Calls go through ?., so tracking is skipped
     * while this is null.
     */
    private var eventTracker: EventTracker? = null

    lateinit var mContext:Context
    lateinit var progress : Dialog
    lateinit var presenter: ILoginPresenter
    /**
     * Holds the last non-empty text typed. Emptying the field does not clear it, but submit is
     * disabled then.
     */
    private var phoneNumber = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This inflates into BaseActivity's fragment_layout container, so it must run before init,
        // which looks up views from this layout.
        layoutInflater.inflate(R.layout.activity_login, findViewById<LinearLayout>(R.id.fragment_layout))
        init()

        // The callback is enabled from the start. finishAffinity closes this activity and the ones
        // below it in the task, so back leaves the app instead of returning to an earlier screen.
        onBackPressedDispatcher.addCallback(this, object:OnBackPressedCallback(true){
            override fun handleOnBackPressed() {
                finishAffinity()
            }
        })

        EventTracker.initialize(applicationContext)
        eventTracker = EventTracker.getInstance()
    }

    override fun onDestroy() {
        dismissProgressDialog()
        super.onDestroy()
    }

    private fun dismissProgressDialog() {
        // progress is lateinit and assigned in init, so this must only run after onCreate. The
        // dialog is left alone once the activity is finishing or destroyed.
        if (!isFinishing && !isDestroyed) {
            if (progress.isShowing) {
                progress.dismiss()
            }
        }
    }

    private fun init() {
        // toolbar and appbar belong to BaseActivity and are asserted non-null here.
        toolbar!!.visibility = View.GONE
        appbar!!.visibility = View.GONE
        findViewById<BottomNavigationView>(R.id.bottom_navigation)!!.visibility = View.GONE
        mContext = this@LoginActivity
        presenter = LoginPresenter(this)
        progress = CommonUtils.progressDialog(this)
        findViewById<AppCompatButton>(R.id.btn_submit).setOnClickListener(this)
        validateMobile()
    }

    private fun validateMobile() {
        findViewById<AppCompatEditText>(R.id.et_mobile).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // With an empty field, submit is disabled, so onClick never validates a blank
                // entry.
                if (s == null || s.isEmpty()) {
                    findViewById<AppCompatEditText>(R.id.et_mobile)
                        .setBackgroundResource(R.drawable.edittext_background_default)
                    findViewById<AppCompatTextView>(R.id.tv_mobile_error).visibility = View.GONE
                    findViewById<AppCompatButton>(R.id.btn_submit).isEnabled = false
                    findViewById<AppCompatButton>(R.id.btn_submit).setBackgroundResource(R.drawable.bg_round_grey)
                } else if (s.isNotEmpty()) {
                    // For example, typing "98" stores "98". Whether the number is valid is checked
                    // only on click.
                    phoneNumber = s.toString()
                    findViewById<AppCompatEditText>(R.id.et_mobile)
                        .setBackgroundResource(R.drawable.edittext_background_focused)
                    findViewById<AppCompatTextView>(R.id.tv_mobile_error).visibility = View.GONE
                    findViewById<AppCompatButton>(R.id.btn_submit).isEnabled = true
                    findViewById<AppCompatButton>(R.id.btn_submit).setBackgroundResource(R.drawable.bg_round_blue)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
    }

    override fun onClick(v: View?) {
        // Only btn_submit registers this listener, so v is the submit button.
        when(v!!.id){
            R.id.btn_submit->{
                // The event is tracked before validation, so invalid attempts are counted as well.
                eventTracker?.trackEvent("a_request_otp_clicked")
                if(Validation.isValidNumber(phoneNumber)){
                    sendOTP()
                }else{
                    // An invalid number shows the error background and message, and no request is
                    // sent.
                    findViewById<AppCompatEditText>(R.id.et_mobile).setBackgroundResource(R.drawable.edittext_background_error)
                    findViewById<AppCompatTextView>(R.id.tv_mobile_error).visibility = View.VISIBLE
                }
            }
        }
    }

    private fun sendOTP() {
        // The dialog stays visible until showSendOtpRes or showMsg dismisses it.
        progress.show()
        presenter.sendOTP(phoneNumber)
    }

    override fun showSendOtpRes(res: SignUpRes) {
        dismissProgressDialog()
        if (res.success) {
            toast(res.message)
            // The number is passed to OTPVerification under Constants.PHONE. This activity is not
            // finished, so it stays in the back stack.
            startActivity(Intent(this,OTPVerification::class.java).putExtra(Constants.PHONE,phoneNumber))
            eventTracker?.setUser(phoneNumber)
        } else {
            toast(res.message)
        }
    }

    override fun showMsg(string: String?) {
        dismissProgressDialog()
        // Offline, HTTP-error and exception outcomes all arrive here, so the dialog is closed
        // before the toast.
        toast(string!!)
    }
}
