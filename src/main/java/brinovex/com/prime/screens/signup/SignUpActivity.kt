/*
 * Collects a name and email for the phone number passed in through the intent, then submits them
 * through a SignUpPresenter once the terms checkbox is ticked. Text watchers keep the name and
 * email fields in step with what is typed. A submit click validates them in turn and marks the
 * first failing field, or else shows a progress dialog and calls the presenter. The presenter
 * answers through showMsg or showSignUpRes, both of which dismiss that dialog. On success the
 * phone is stored in the session, registered with the trackers when it has ten characters, and the
 * user moves on to GigOrSubscriberActivity.
 */
package brinovex.com.prime.screens.signup

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.moengage.core.analytics.MoEAnalyticsHelper

import brinovex.com.prime.R
import brinovex.com.prime.common.Constants
import brinovex.com.prime.eventTracking.EventTracker
import brinovex.com.prime.models.SignUpRes
import brinovex.com.prime.models.input.SignUpIp
import brinovex.com.prime.screens.SessionManager
import brinovex.com.prime.screens.base.BaseActivity
import brinovex.com.prime.screens.gigorsubscriber.GigOrSubscriberActivity
import brinovex.com.prime.screens.privacypolicy.PrivacyPolicyActivity
import brinovex.com.prime.screens.terms_of_service.TermsOfServiceActivity
import brinovex.com.prime.utils.CommonUtils
import brinovex.com.prime.utils.Validation
import brinovex.com.prime.utils.toast

class SignUpActivity : BaseActivity(), ISignUpView, View.OnClickListener {
    /**
     * Taken from the Constants.PHONE extra and left null when the intent carries no extras.
     */
    private var phone: String? = null
    private var presenter: ISignUpPresenter? = null
    lateinit var progress: Dialog
    lateinit var mContext: Context
    /**
     * Mirrors the name field on every keystroke via validateName's watcher; read by signUp and
     * sent with the submit event.
     */
    private var name: String = ""
    /**
     * Kept current by validateEmail's watcher in the same way as name.
     */
    private var email: String = ""
    lateinit var sessionManager: SessionManager
    private var eventTracker: EventTracker? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The sign-up layout is inflated into the base activity's fragment_layout container, which
        // is why the base toolbar, app bar and bottom navigation are hidden next.
        layoutInflater.inflate(R.layout.activity_sign_up, findViewById<LinearLayout>(R.id.fragment_layout))
        mContext = this@SignUpActivity
        toolbar!!.visibility = View.GONE
        appbar!!.visibility = View.GONE
        findViewById<BottomNavigationView>(R.id.bottom_navigation)!!.visibility = View.GONE
        // Capitalises the first letter of each sentence in the name field.
        findViewById<TextInputEditText>(R.id.edit_text_name).inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
        val extras: Bundle? = intent.extras
        if (extras != null) {
            this.phone = extras.getString(Constants.PHONE)
        }
        findViewById<AppCompatTextView>(R.id.tv_phno).text = this.phone
        sessionManager = SessionManager(mContext)
        findViewById<AppCompatImageView>(R.id.iv_back).setOnClickListener(this)
        findViewById<AppCompatButton>(R.id.btn_submit).setOnClickListener(this)
        // Created once here and shown in signUp; the view callbacks dismiss it, so it must exist
        // before any presenter response can arrive.
        progress = CommonUtils.progressDialog(mContext)
        termsPrivacyText()
        validateName()
        validateEmail()
        // The submit button's enabled state and look follow the checkbox: ticked gives the blue
        // enabled style, unticked the grey disabled one.
        findViewById<AppCompatCheckBox>(R.id.checkbox).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                findViewById<AppCompatButton>(R.id.btn_submit).isEnabled = true
                findViewById<AppCompatButton>(R.id.btn_submit).setBackgroundResource(R.drawable.bg_round_blue)
                findViewById<AppCompatButton>(R.id.btn_submit).setTextColor(ContextCompat.getColor(mContext, R.color.colorWhite))
            } else {
                findViewById<AppCompatButton>(R.id.btn_submit).isEnabled = false
                findViewById<AppCompatButton>(R.id.btn_submit).setBackgroundResource(R.drawable.bg_round_grey)
                findViewById<AppCompatButton>(R.id.btn_submit).setTextColor(ContextCompat.getColor(mContext, R.color.appDisabledTextColor))
            }
        }
        // The presenter keeps this activity as its view and reports back through showMsg and
        // showSignUpRes.
        presenter = SignUpPresenter(this)

        // EventTracker is initialised with the application context before instance is read, so the
        // tracker used for the submit event and setUser is ready.
        EventTracker.initialize(applicationContext)
        eventTracker = EventTracker.instance

    }

    private fun validateName() {
        findViewById<TextInputEditText>(R.id.edit_text_name).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Both branches store the text and hide the error label, so a name error shown by
            // signUp disappears as soon as the user types. Only the background differs: default
            // when the field is empty, focused otherwise.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s == null || s.isEmpty()) {
                    name = s.toString()
                    findViewById<TextInputLayout>(R.id.input_layout_name).setBackgroundResource(R.drawable.edittext_background_default)
                    findViewById<AppCompatTextView>(R.id.tv_name_error).visibility = View.GONE
                } else if (s.isNotEmpty()) {
                    name = s.toString()
                    findViewById<TextInputLayout>(R.id.input_layout_name).setBackgroundResource(R.drawable.edittext_background_focused)
                    findViewById<AppCompatTextView>(R.id.tv_name_error).visibility = View.GONE
                }
            }


        })
    }

    private fun validateEmail() {
        findViewById<TextInputEditText>(R.id.edit_text_email).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Same pattern as the name watcher: any edit clears an earlier email error, and the
            // background is default for an empty field and focused otherwise.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s == null || s.isEmpty()) {
                    email = s.toString()
                    findViewById<TextInputLayout>(R.id.input_layout_email).setBackgroundResource(R.drawable.edittext_background_default)
                    findViewById<AppCompatTextView>(R.id.tv_email_error).visibility = View.GONE
                } else if (s.isNotEmpty()) {
                    email = s.toString()
                    findViewById<TextInputLayout>(R.id.input_layout_email).setBackgroundResource(R.drawable.edittext_background_focused)
                    findViewById<AppCompatTextView>(R.id.tv_email_error).visibility = View.GONE
                }
            }


        })
    }

    /**
     * Builds the consent sentence with two clickable spans, one opening PrivacyPolicyActivity and
     * one opening TermsOfServiceActivity.
     */
    private fun termsPrivacyText() {
        val text = "By continuing, you agree to our Term of Service (TOS) and Privacy Policy. You give ExampleCo consent to communicate with you on WhatsApp and other platforms."
        val ss = SpannableString(text)


        val privacy: ClickableSpan = object : ClickableSpan() {
            override fun onClick(textView: View) {
                startActivity(Intent(mContext, PrivacyPolicyActivity::class.java))
            }

            // Keeps the default link paint but recolours it blue and drops the underline; the
            // terms span below does the same.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = ContextCompat.getColor(mContext, R.color.colorBlue)
                ds.isUnderlineText = false

            }
        }
        val tos: ClickableSpan = object : ClickableSpan() {
            override fun onClick(textView: View) {
                startActivity(Intent(mContext, TermsOfServiceActivity::class.java))
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = ContextCompat.getColor(mContext, R.color.colorBlue)
                ds.isUnderlineText = false

            }
        }

        // Span ranges are found by searching the sentence for each label, so the label strings
        // must match the sentence exactly. For example, the terms span starts where "Term of
        // Service" begins and runs for its 15 characters, and the privacy span covers 14.
        val privacyPolicyIndex = text.indexOf("Privacy Policy")
        val termsOfServiceIndex = text.indexOf("Term of Service")
        ss.setSpan(
                privacy,
                privacyPolicyIndex,
                privacyPolicyIndex + "Privacy Policy".length,
                0
        )

        ss.setSpan(
                tos,
                termsOfServiceIndex,
                termsOfServiceIndex + "Term of Service".length,
                0
        )
        findViewById<AppCompatTextView>(R.id.tv_privacy_terms).text = ss
        // LinkMovementMethod is what makes the spans respond to taps; without it the text would
        // only look like links.
        findViewById<AppCompatTextView>(R.id.tv_privacy_terms).movementMethod = LinkMovementMethod.getInstance()

    }


    /**
     * A submit click always records a submit event with the current name and email, even when
     * validation then stops the request.
     */
    override fun onClick(view: View?) {

        when (view!!.id) {
            R.id.btn_submit -> {
                val eventParams: Map<String, String> = mapOf("name" to name, "email" to email)
                eventTracker?.trackEvent("a_signup_submit_clicked", eventParams)
                signUp()
            }

            R.id.iv_back -> finish()
        }
    }

    /**
     * Dismisses the progress dialog before the toast, both for network errors and for the
     * no-connection message from the presenter.
     */
    override fun showMsg(msg: String?) {
        progress.dismiss()
        toast(msg!!)
    }

    /**
     * Checks the name first, then the email, then the checkbox. Only the first failing field gets
     * the error background and label, and an unticked checkbox just returns without a message. For
     * example, a valid name with an invalid email marks only the email field.
     */
    private fun signUp() {
        if (Validation.isValidName(name)) {
            if (Validation.isValidEmail(email)) {
                if (findViewById<AppCompatCheckBox>(R.id.checkbox).isChecked) {
                    findViewById<AppCompatButton>(R.id.btn_submit).isEnabled = true
                    // The third argument is always an empty string here, and phone must have been
                    // set from the intent extra by this point.
                    val signUpIp = SignUpIp(email, name, "", phone!!)

                    progress.show()
                    presenter?.signUp(signUpIp)
                }
            } else {
                findViewById<TextInputLayout>(R.id.input_layout_email).setBackgroundResource(R.drawable.edittext_background_error)
                findViewById<AppCompatTextView>(R.id.tv_email_error).visibility = View.VISIBLE
            }
        } else {
            findViewById<TextInputLayout>(R.id.input_layout_name).setBackgroundResource(R.drawable.edittext_background_error)
            findViewById<AppCompatTextView>(R.id.tv_name_error).visibility = View.VISIBLE
        }
    }

    /**
     * success must be exactly true; false or null falls through to a toast of the response
     * message.
     */
    override fun showSignUpRes(signUpRes: SignUpRes) {
        progress.dismiss()
        if (signUpRes.success == true) {
            sessionManager.phno = phone
            // Reads the number back from the session and registers a user with EventTracker and
            // the analytics helper only when it is exactly ten characters long; the analytics id
            // is that number with a fixed prefix.
            if (sessionManager.phno != null && sessionManager.phno!!.length == 10) {
                eventTracker?.setUser(sessionManager.phno!!)
                MoEAnalyticsHelper.setUniqueId(context, "DP-91" + sessionManager.phno!!)
            }
            // Passes source "signup" and the phone to the next screen, then finishes so that back
            // navigation does not return to sign-up.
            startActivity(Intent(this, GigOrSubscriberActivity::class.java).putExtra("source", "signup").putExtra(Constants.PHONE, phone))
            finish()
        } else toast(signUpRes.message)
    }
}
