/*
 * Shows a screen where the user picks either the subscriber or the referrer role, after first
 * loading the user's details. onCreate inflates the layout into the base activity's container and
 * hides its bars, then init wires the clicks, reads the extras and asks KYCPresenter for the
 * details of the phone stored in the session. The presenter answers through showMsg or
 * showLoginDetailsRes, and the second one fills the user fields and the login session. Submit uses
 * those fields for a referrer's KYC update, then opens the next screen based on source and the
 * chosen role.
 */
package brinovex.com.prime.screens.gigorsubscriber

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.moengage.core.analytics.MoEAnalyticsHelper

import theflyy.com.flyy.Flyy

import brinovex.com.prime.R
import brinovex.com.prime.common.Constants
import brinovex.com.prime.customviews.MultiStateView
import brinovex.com.prime.eventTracking.EventTracker
import brinovex.com.prime.models.KycResPayload
import brinovex.com.prime.models.LoginDetailsRes
import brinovex.com.prime.models.input.KycIP
import brinovex.com.prime.screens.SessionManager
import brinovex.com.prime.screens.base.BaseActivity
import brinovex.com.prime.screens.kyc.IKYCPresenter
import brinovex.com.prime.screens.kyc.IKYCView
import brinovex.com.prime.screens.kyc.KYCPresenter
import brinovex.com.prime.screens.kyc.KycActivity
import brinovex.com.prime.screens.welcome.WelcomeScreenActivity

class GigOrSubscriberActivity : BaseActivity(), IKYCView, View.OnClickListener {

    private lateinit var presenter: IKYCPresenter
    /**
     * Read from the "source" extra; only the value "signup" changes where submit goes.
     */
    private var source: String? = null
    /**
     * Starts as the PHONE extra and is overwritten by the phone in a successful details response.
     */
    private var phone: String? = null
    lateinit var userId: String
    /**
     * Starts at 0, not null; only showLoginDetailsRes puts the real id here.
     */
    private var newUserId: Int? = 0
    private var name: String? = null
    private var email: String? = null
    /**
     * Set in init and used to resolve colours, so init must run before any radio click reaches
     * updateSubmitButtonState.
     */
    lateinit var mContext: Context
    lateinit var sessionManager: SessionManager
    private lateinit var eventTracker: EventTracker

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The target container is looked up after super.onCreate, so the base activity's layout
        // must already hold fragment_layout.
        layoutInflater.inflate(R.layout.activity_gig_or_subscriber, findViewById<LinearLayout>(R.id.fragment_layout))

        // toolbar and appbar are nullable base-class properties; the !! throws if the base
        // activity has not set them.
        toolbar!!.visibility = View.GONE
        appbar!!.visibility = View.GONE
        findViewById<BottomNavigationView>(R.id.bottom_navigation).visibility = View.GONE

        EventTracker.initialize(applicationContext)
        // The instance is read right after initialize; if it were still null, the !! would throw
        // here.
        eventTracker = EventTracker.instance!!
        init()
    }

    private fun init() {

        mContext = this@GigOrSubscriberActivity

        sessionManager = SessionManager(this)

        // All four views send their clicks to onClick, which tells them apart by view id.
        findViewById<RadioButton>(R.id.rb_subscriber).setOnClickListener(this)
        findViewById<RadioButton>(R.id.rb_referrer).setOnClickListener(this)
        findViewById<AppCompatButton>(R.id.btn_submit).setOnClickListener(this)
        findViewById<AppCompatTextView>(R.id.tv_request_new_connection).setOnClickListener(this)

        val extras = intent.extras
        // With no extras, source and phone stay null, and submit then always goes to the welcome
        // screen.
        if (extras != null) {
            source = extras.getString("source")
            phone = extras.getString(Constants.PHONE)
        }

        // The presenter has to exist before getUserDetails calls it.
        presenter = KYCPresenter(this)
        getUserDetails()
    }

    private fun getUserDetails() {
        // The loading state stays up until the presenter calls showMsg or showLoginDetailsRes, and
        // both switch back to content.
        findViewById<MultiStateView>(R.id.multistateview).viewState = MultiStateView.VIEW_STATE_LOADING
        // Throws if the session holds no phone number.
        val phNo = sessionManager.phno!!
        presenter.getUserDetails(phNo)
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.rb_subscriber -> {
                findViewById<LinearLayout>(R.id.ll_subscriber).setBackgroundResource(R.drawable.bg_subscriber_select)
                findViewById<LinearLayout>(R.id.ll_referrer).setBackgroundResource(R.drawable.bg_subscriber_deselect)

                // Both buttons are set by hand so only one stays checked, and the choice is also
                // kept in the session for other screens.
                sessionManager.gigReferrer = false
                findViewById<RadioButton>(R.id.rb_referrer).isChecked = false
                findViewById<RadioButton>(R.id.rb_subscriber).isChecked = true
                updateSubmitButtonState()
            }
            R.id.rb_referrer -> {
                findViewById<LinearLayout>(R.id.ll_referrer).setBackgroundResource(R.drawable.bg_subscriber_select)
                findViewById<LinearLayout>(R.id.ll_subscriber).setBackgroundResource(R.drawable.bg_subscriber_deselect)

                sessionManager.gigReferrer = true
                findViewById<RadioButton>(R.id.rb_referrer).isChecked = true
                findViewById<RadioButton>(R.id.rb_subscriber).isChecked = false
                updateSubmitButtonState()
            }
            R.id.btn_submit -> {

                // newUserId, email and name are only filled by a successful showLoginDetailsRes; a
                // referrer's submit before then asks for the user's details again instead.
                if (findViewById<RadioButton>(R.id.rb_referrer).isChecked && (email == null || name == null)) return getUserDetails()

                // Set for both roles, before any request or navigation.
                sessionManager.subscriberReferrerCheck = true

                if (findViewById<RadioButton>(R.id.rb_referrer).isChecked) {
                    //call update kyc
                    val kycIP =
                        KycIP(null, newUserId!!, email!!, name!!, sessionManager.phno!!, 1, null)
                    // The request is only started: the code goes straight on to navigate, and the
                    // reply reaches showKycRes later.
                    presenter.updateKyc(kycIP)
                }
                // Example: source "signup" with subscriber checked opens KycActivity with the
                // phone; "signup" with referrer checked opens the welcome screen; any other
                // source, including null, opens the welcome screen for either role.
                if (source == "signup") {
                    if (findViewById<RadioButton>(R.id.rb_subscriber).isChecked) {
                        startActivity(
                            Intent(
                                this,
                                KycActivity::class.java
                            ).putExtra(Constants.PHONE, phone)
                        )
                        finish()
                    } else if (findViewById<RadioButton>(R.id.rb_referrer).isChecked) {
                        startActivity(
                            Intent(
                                this@GigOrSubscriberActivity,
                                WelcomeScreenActivity::class.java
                            )
                        )
                        finish()
                    }
                } else {
                    startActivity(
                        Intent(
                            this@GigOrSubscriberActivity,
                            WelcomeScreenActivity::class.java
                        )
                    )
                    finish()
                }
            }
            R.id.tv_request_new_connection -> {
                val url = Constants.URL_REQUEST_NEW_CONNECTION
                val browserIntent =
                    Intent(Intent.ACTION_VIEW, Uri.parse(url))
                startActivity(browserIntent)
            }
        }
    }

    private fun updateSubmitButtonState() {
        val btnSubmit = findViewById<AppCompatButton>(R.id.btn_submit)
        // Enabled when either role is checked. Since it runs only after a radio click, it always
        // ends up enabled.
        btnSubmit.isEnabled = findViewById<RadioButton>(R.id.rb_subscriber).isChecked || findViewById<RadioButton>(R.id.rb_referrer).isChecked

        if (btnSubmit.isEnabled) {
            btnSubmit.setBackgroundResource(R.drawable.bg_round_blue)
            btnSubmit.setTextColor(ContextCompat.getColor(mContext, R.color.colorWhite))
        } else {
            btnSubmit.setBackgroundResource(R.drawable.bg_round_grey)
            btnSubmit.setTextColor(ContextCompat.getColor(mContext, R.color.appDisabledTextColor))
        }
    }

    override fun showKycRes(res: KycResPayload) {

    }

    override fun showMsg(string: String?) {
        // The content state, so that a failed request does not leave the loading state up.
        findViewById<MultiStateView>(R.id.multistateview).viewState = MultiStateView.VIEW_STATE_CONTENT
    }

    /**
     * When success is false, only the loading state is cleared; the user fields keep their old
     * values, and a referrer's submit will request the details again.
     */
    override fun showLoginDetailsRes(loginDetailsRes: LoginDetailsRes) {
        findViewById<MultiStateView>(R.id.multistateview).viewState = MultiStateView.VIEW_STATE_CONTENT

        if (loginDetailsRes.success) {
            userId = loginDetailsRes.body.user_id
            newUserId = loginDetailsRes.body.new_user_Id
            name = loginDetailsRes.body.name
            email = loginDetailsRes.body.email
            phone = loginDetailsRes.body.phone

            // Each !! throws if that field is null in a response that reports success.
            sessionManager.createLoginSession(
                userId,
                newUserId!!,
                email!!,
                phone!!
            )
            sessionManager.name = name!!

            // The analytics alias is the phone number with a fixed prefix.
            MoEAnalyticsHelper.setAlias(context, "DP-91" + phone)
            MoEAnalyticsHelper.setFirstName(context, name!!)
            MoEAnalyticsHelper.setMobileNumber(context, phone!!)
            MoEAnalyticsHelper.setEmailId(context, email!!)

            Flyy.setUser(phone)
            Flyy.setUsername(name)
        }
    }
}
