/*
 * Shows a welcome screen inside the base activity's layout with its toolbar, app bar and bottom
 * navigation hidden. It saves the stored customer details back into the login session, then two
 * seconds later marks the welcome as seen and replaces the whole task with the dashboard. The
 * event tracker is set up only after init returns, so it is still null while init runs.
 */
package brinovex.com.prime.screens.welcome

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar

import com.google.android.material.bottomnavigation.BottomNavigationView

import brinovex.com.prime.R
import brinovex.com.prime.eventTracking.EventTracker
import brinovex.com.prime.screens.SessionManager
import brinovex.com.prime.screens.base.BaseActivity
import brinovex.com.prime.screens.dashboard.DashBoardActivity

class WelcomeScreenActivity : BaseActivity() {

    lateinit var mContext: Context
    lateinit var sessionManager: SessionManager

    private var eventTracker: EventTracker? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        layoutInflater.inflate(
            R.layout.activity_welcome_screen,
            findViewById<LinearLayout>(R.id.fragment_layout)
        )
        init()

        EventTracker.initialize(applicationContext)
        eventTracker = EventTracker.getInstance()
    }

    private fun init() {
        toolbar!!.visibility = View.GONE
        appbar!!.visibility = View.GONE
        findViewById<BottomNavigationView>(R.id.bottom_navigation).visibility = View.GONE

        mContext = this
        sessionManager = SessionManager(mContext)

        // Each !! throws if that session value is missing, while newCustId is passed on as it is,
        // null included.
        val custId = sessionManager.custId!!
        val newCustId = sessionManager.newCustId
        val email = sessionManager.email!!
        val phno = sessionManager.phno!!

        sessionManager.createLoginSession(custId, newCustId, email, phno)


        Handler().postDelayed({
            findViewById<ProgressBar>(R.id.welcome_progress).visibility = View.INVISIBLE
            sessionManager.setCustomerWelcomeCheck(true)

            val i = Intent(this, DashBoardActivity::class.java)
            // CLEAR_TASK together with NEW_TASK drops every activity in the task, so Back from the
            // dashboard cannot return here.
            i.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            overridePendingTransition(0, 0)
            startActivity(i)
            finish()

        }, 2000)
    }

}
