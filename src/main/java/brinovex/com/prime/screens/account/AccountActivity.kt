/*
 * Account screen drawn inside BaseActivity's shared frame. It sends logged-out users to the login
 * check and otherwise fills the profile rows from SessionManager. It builds the menu list shown by
 * AccountAdapter and prints the year and app version. init runs once from onCreate. onStart shows
 * in-app messages, onResume keeps the bottom bar on the settings tab, and back always returns to a
 * fresh dashboard task.
 */
package brinovex.com.prime.screens.account

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.moengage.inapp.MoEInAppHelper
import com.moengage.widgets.NudgeView

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import brinovex.com.prime.R
import brinovex.com.prime.common.Constants
import brinovex.com.prime.models.input.AccountModel
import brinovex.com.prime.screens.SessionManager
import brinovex.com.prime.screens.base.BaseActivity
import brinovex.com.prime.screens.dashboard.DashBoardActivity
import brinovex.com.prime.utils.CommonUtils
import brinovex.com.prime.utils.DateHelper

class AccountActivity : BaseActivity() {

    lateinit var mContext: Context
    lateinit var accountList: ArrayList<String>
    lateinit var session: SessionManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // BaseActivity supplies fragment_layout, and this screen's layout is inflated into it
        // rather than set with setContentView.
        val contentView: ViewGroup = findViewById<LinearLayout>(R.id.fragment_layout)
        layoutInflater.inflate(R.layout.activity_account, contentView)
        init()
    }


    private fun init() {
        mContext = this
        showBottomNavigation()
        appbar?.visibility = View.GONE
        findViewById<AppCompatTextView>(R.id.menu_toolbar_title).visibility = View.GONE
        session = SessionManager(applicationContext)
        // Without a login, checkLogin handles the redirect and this screen closes. The return
        // keeps every later step from reading session data.
        if (!session.isLoggedIn()) {
            session.checkLogin()
            finish()
            return
        }
        getRecyclerData()
        findViewById<AppCompatTextView>(R.id.tv_name).text = session.name
        // phno, email and machineID must be non-null here. An empty value hides its whole row
        // instead of showing a blank field.
        val phno = session.phno
        if (phno!!.length > 0) {
            findViewById<AppCompatTextView>(R.id.tv_mobile_no).text = session.phno
        } else {
            findViewById<LinearLayout>(R.id.ll_mobile).visibility = View.GONE
        }
        val email = session.email
        if (email!!.length > 0) {
            findViewById<AppCompatTextView>(R.id.tv_email).text = session.email
        } else {
            findViewById<LinearLayout>(R.id.ll_email).visibility = View.GONE
        }

        val pID = session.machineID
        if (pID!!.length > 0) {
            findViewById<AppCompatTextView>(R.id.tv_device_id).text = session.machineID
        } else {
            findViewById<LinearLayout>(R.id.ll_pid).visibility = View.GONE
        }

        val currentVersion = session.currentVersion
        var currentDate = DateHelper.getCurrentDate()
        var format = SimpleDateFormat("dd-MM-yyyy", Locale.ROOT)
        var format2 = SimpleDateFormat("yyyy", Locale.ROOT)
        var date: Date? = null
        try {
            date = format.parse(currentDate)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        val finalYear = format2.format(date!!)
        findViewById<AppCompatTextView>(R.id.tv_version).text = CommonUtils.getCopyRightSymbol(context, "$finalYear. v" + currentVersion)

    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so the nudge view and in-app messages are refreshed each time the
        // screen comes back into view.
        findViewById<NudgeView>(R.id.nudge).initialiseNudgeView(this)
        MoEInAppHelper.getInstance().showInApp(context)

    }


    private fun getRecyclerData() {
        findViewById<RecyclerView>(R.id.rv_account).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_account).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.rv_account).isFocusable = false
        accountList = ArrayList()
        // SERVICE_DUE is added first, and only when isHealthOk is false. Any exception, including
        // a null from isHealthOk, is ignored and leaves that row out.
        try {
            if (!session.isHealthOk()!!) accountList.add(Constants.SERVICE_DUE)
        } catch (e: Exception) {

        }
        // The nine fixed entries always follow in this order, which is the display order. The list
        // therefore has nine or ten rows.
        accountList.add(Constants.MY_REWARDS)
        accountList.add(Constants.DONATE_WATER)
        accountList.add(Constants.REVIEW_US)
        accountList.add(Constants.MY_RECHARGES)
        accountList.add(Constants.REQUEST_NEW_PURIFIER)
        accountList.add(Constants.CHANGE_PRIME)
        accountList.add(Constants.TERMS_OF_SERVICE)
        accountList.add(Constants.PRIVACY_POLICY)
        accountList.add(Constants.LOGOUT)

        // The list is wrapped with the title "Account" and handed to AccountAdapter.
        val accountModel = AccountModel(accountList, "Account")
        val accountAdapter = AccountAdapter(mContext, accountModel)
        findViewById<RecyclerView>(R.id.rv_account).adapter = accountAdapter
    }

    override fun onResume() {
        super.onResume()
        // Selecting the settings item keeps the bottom bar highlight matched to this screen when
        // it is resumed.
        findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.action_settings
    }

    override fun onBackPressed() {
        super.onBackPressed()
        val intent =
        Intent(this, DashBoardActivity::class.java)
        // CLEAR_TASK together with NEW_TASK empties the current task, so the dashboard becomes the
        // only screen behind it.
        intent.flags = (Intent.FLAG_ACTIVITY_NEW_TASK
                or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        //flag to launch
        //intent along with a new orphan task
        startActivity(intent)
        //no transition animation
        overridePendingTransition(0,0)
        finish()
    }
}
