/*
 * Collects an alternate phone number for KYC and submits it with the user's details, which it
 * first fetches by the session phone number. On create, the screen inflates into the base
 * activity's container, hides the base chrome and asks the presenter for user details. The
 * presenter answers through showLoginDetailsRes, which keeps the name, email and ids, refreshes
 * the login session and sends the profile to MoEngage and Flyy. Submit runs updateKyc, which
 * builds a KycIP from the field and those stored details. On success, showKycRes opens the
 * profiling questions; every answer, including errors sent to showMsg, first dismisses the shared
 * progress dialog.
 */
package brinovex.com.prime.screens.kyc

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.moengage.core.analytics.MoEAnalyticsHelper

import theflyy.com.flyy.Flyy

import brinovex.com.prime.R
import brinovex.com.prime.models.KycResPayload
import brinovex.com.prime.models.LoginDetailsRes
import brinovex.com.prime.models.input.KycIP
import brinovex.com.prime.screens.SessionManager
import brinovex.com.prime.screens.base.BaseActivity
import brinovex.com.prime.screens.profilingquestions.ProfilingQuestionsActivity
import brinovex.com.prime.utils.CommonUtils
import brinovex.com.prime.utils.toast

class KycActivity : BaseActivity(), IKYCView, View.OnClickListener {

    lateinit var progress : Dialog
    lateinit var mContext : Context
    lateinit var sessionManager : SessionManager
    lateinit var presenter : IKYCPresenter
    /**
     * Starts at 0 and is replaced by the id from the details response; it is sent in the KYC
     * request.
     */
    private var newUserId: Int? = 0
    lateinit var userId: String
    private var name: String? = null
    private var email: String? = null
    private var phone: String? = null


    /**
     * Only the submit button and the back arrow get this listener, both registered in init.
     */
    override fun onClick(view: View?) {
        when(view!!.id) {
            R.id.btn_submit -> {
                updateKyc()
            }
            R.id.iv_back -> {
                finish()
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflates into the base activity's fragment_layout container rather than calling
        // setContentView, so init can only run after this, when the button and arrow exist.
        layoutInflater.inflate(
            R.layout.activity_kyc,
            findViewById<LinearLayout>(R.id.fragment_layout)
        )
        init()
    }

    private fun init() {

        // The toolbar, app bar and bottom navigation belong to the base layout and are hidden on
        // this screen.
        toolbar!!.visibility = View.GONE
        appbar!!.visibility = View.GONE
        findViewById<BottomNavigationView>(R.id.bottom_navigation).visibility = View.GONE

        mContext = this
        sessionManager = SessionManager(mContext)
        // The dialog and presenter must exist before getUserDetails shows the one and calls the
        // other.
        progress = CommonUtils.progressDialog(mContext)
        presenter= KYCPresenter(this)

        getUserDetails()

        findViewById<AppCompatButton>(R.id.btn_submit).setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.iv_back).setOnClickListener(this)
    }


    private fun getUserDetails() {
        // Dismissed again in showLoginDetailsRes or showMsg, whichever the presenter calls.
        progress.show()
        presenter.getUserDetails(sessionManager.phno!!)
    }

    private fun updateKyc() {
        // Relies on a successful showLoginDetailsRes having filled newUserId, email and name;
        // until then submit asks for the user's details again.
        if (email == null || name == null) return getUserDetails()
        progress.show()
        // KycIP takes, in order: the alternate number as typed (possibly empty), newUserId, email,
        // name and the session phone.
        presenter.updateKyc(KycIP( findViewById<AppCompatEditText>(R.id.et_alt_number).text.toString(), newUserId!!, email!!, name!!, sessionManager.phno!! ) )
    }

    override fun showLoginDetailsRes(loginDetailsRes: LoginDetailsRes) {
        progress.dismiss()
        // An unsuccessful response only closes the dialog; fields keep their old values and no
        // message is shown.
        if(loginDetailsRes.success)
        {
            userId = loginDetailsRes.body!!.user_id
            newUserId = loginDetailsRes.body!!.new_user_Id
            name = loginDetailsRes.body!!.name
            email = loginDetailsRes.body!!.email
            phone = loginDetailsRes.body!!.phone

            // The session is rewritten with the fetched ids, email and phone; a null email or
            // phone in the body throws here.
            sessionManager.createLoginSession( userId, newUserId!!, email!!, phone!! )
            sessionManager.name = name!!
            // The analytics alias is the phone with a fixed prefix in front.
            MoEAnalyticsHelper.setAlias(context, "DP-91${phone}")
            MoEAnalyticsHelper.setFirstName(context, name!!)
            MoEAnalyticsHelper.setMobileNumber(context, phone!!)
            MoEAnalyticsHelper.setEmailId(context, email!!)

            Flyy.setUser(phone)
            Flyy.setUsername(name)

        }
    }

    override fun showKycRes(res: KycResPayload) {
        progress.dismiss()
        // This activity is not finished, so back from the profiling questions returns here.
        startActivity(Intent(this, ProfilingQuestionsActivity :: class.java))
    }

    override fun showMsg(string: String?) {
        progress.dismiss()
        toast(string!!)
    }
}
