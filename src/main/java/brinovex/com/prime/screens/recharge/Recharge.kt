/*
 * Lists recharge plans for the session's purifier in two tabs, mandatory and top-up. After the
 * login check, init creates the presenter and, if the session allows the recharge page, requests
 * device details. showBleDetailsRes then turns the device's validity date into diffInDays and
 * requests the plan list. showRechargesList filters the mandatory plans by that day count before
 * building the tabs. This order matters because diffInDays and the lateinit lists are only set by
 * these callbacks, and addTabs reads them.
 */
package brinovex.com.prime.screens.recharge

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.viewpager.widget.ViewPager

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import com.moengage.inapp.MoEInAppHelper
import com.moengage.widgets.NudgeView

import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.TimeUnit

import brinovex.com.prime.R
import brinovex.com.prime.commonadapter.ServicePagerAdapter
import brinovex.com.prime.customviews.MultiStateView
import brinovex.com.prime.models.BleDetailsRes
import brinovex.com.prime.models.RechargeDetailsDescRes
import brinovex.com.prime.screens.SessionManager
import brinovex.com.prime.screens.base.BaseActivity
import brinovex.com.prime.screens.dashboard.DashBoardActivity
import brinovex.com.prime.screens.devicelist.DeviceLIstActivity
import brinovex.com.prime.screens.recharge.fragments.MandatoryFragment
import brinovex.com.prime.screens.recharge.fragments.TopUpFragment
import brinovex.com.prime.utils.toast

class Recharge : BaseActivity(), IRechargeView, View.OnClickListener {

    private var mtablayout: TabLayout? = null
    private var mviewPager: ViewPager? = null
    private var rechargePresenter: IRechargePresenter? = null
    /**
     * This is set in onCreate before init and the callbacks read the machine ID from it.
     */
    lateinit var session: SessionManager
    /**
     * Holds the raw mandatory plans from the response, while mandatoryRecharges holds the subset
     * still within validity.
     */
    lateinit var mandatoryRechargeList: java.util.ArrayList<RechargeDetailsDescRes.Body.Mandatoryrecharge>
    lateinit var mandatoryRecharges: java.util.ArrayList<RechargeDetailsDescRes.Body.Mandatoryrecharge>
    lateinit var topupRechargeList: java.util.ArrayList<RechargeDetailsDescRes.Body.Topuprecharge>
    /**
     * Starts at 1 and is overwritten in showBleDetailsRes. It is passed to TopUpFragment and
     * compared against each mandatory plan's validity.
     */
    private var diffInDays = 1L


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is inflated into the base activity's fragment_layout container rather than
        // set as the content view, so the base screen's bottom navigation stays in place.
        layoutInflater.inflate(R.layout.activity_recharge, findViewById<LinearLayout>(R.id.fragment_layout))
        showBottomNavigation()
        appbar?.visibility = View.GONE
        findViewById<AppCompatTextView>(R.id.menu_toolbar_title).visibility = View.GONE


        session = SessionManager(applicationContext)

        // When the user is not logged in, checkLogin handles the session and this screen finishes
        // without calling init, so the presenter and the lateinit lists stay unset.
        if (!session.isLoggedIn()) {
            session.checkLogin()
            finish()
        } else {
            init()
        }
    }

    override fun onStart() {
        super.onStart()
        findViewById<NudgeView>(R.id.nudge).initialiseNudgeView(this);
        MoEInAppHelper.getInstance().showInApp(context)
    }

    private fun init() {

        // Both retry buttons go through onClick back into init, which creates a new presenter and
        // reloads everything.
        findViewById<Button>(R.id.error_button).setOnClickListener(this)
        findViewById<Button>(R.id.empty_button).setOnClickListener(this)

        rechargePresenter = RechargePresenter(this)
        // When this flag is off, only tv_content is shown and no request is made.
        if (session.getShowRechargePage()){
            val tv_view_plans = findViewById<AppCompatTextView>(R.id.tv_view_plans)
            tv_view_plans.visibility = View.VISIBLE
            tv_view_plans.paintFlags = tv_view_plans.getPaintFlags() or Paint.UNDERLINE_TEXT_FLAG
            tv_view_plans.setOnClickListener {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://purifier-plans.example/view_plans")))
            }
            getBleDetails()
        }else{
            findViewById<AppCompatTextView>(R.id.tv_content).visibility = View.VISIBLE
        }
    }

    private fun getBleDetails() {
        // 3: loading state
        findViewById<MultiStateView>(R.id.multistateview).viewState = 3
        val data = HashMap<String, String>()
        // The !! throws if the session has no machine ID stored.
        data["purifierid"] = session.getMachineID()!!
        rechargePresenter!!.getBleDetails(data)
    }
    override fun showBleDetailsRes(res: BleDetailsRes) {
        if (res.status == "OK"){
            // 0: content state
            findViewById<MultiStateView>(R.id.multistateview).viewState = 0
            val dateStart =res.output.validity
            val format = SimpleDateFormat("yyyy-MM-dd")
            var d1: Date? = null

            try {
                d1 = format.parse(dateStart)


            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }

            // days elapsed since the validity date, counting the current day
            val diffInMillSecs: Long = Date().time - d1?.time!!
            diffInDays = TimeUnit.DAYS.convert(diffInMillSecs, TimeUnit.MILLISECONDS) +1
            getRechargeList()
        }else{
            // Any status other than OK shows a dialog that cannot be cancelled and has its dismiss
            // icon hidden, so the update button, which opens the device list, is the only action
            // offered.
            val cd = Dialog(this.context, R.style.CustomDialogThemeLightBg)
            cd.setContentView(R.layout.dialog_show_popup)
            cd.setCancelable(false)
            cd.setCanceledOnTouchOutside(false)
            val button1 = cd.findViewById<AppCompatButton>(R.id.btn_read_more)
            val dismiss = cd.findViewById<AppCompatImageView>(R.id.dismiss)
            dismiss.visibility = View.INVISIBLE
            button1.text = "Update Purifier"
            val text = cd.findViewById<AppCompatTextView>(R.id.read_text)
            text.text = "This purifier is uninstalled. Please scan and update your new purifier to do recharges and sync."

            button1.setOnClickListener {
                val i = Intent(this, DeviceLIstActivity::class.java)
                startActivity(i)
            }
            // The response can arrive after the activity is finishing or destroyed, and showing a
            // dialog then would fail, so the state is checked first.
            if ((this.context as Activity).isValid()) {
                cd.show()
            }

        }
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.error_button, R.id.empty_button -> init()
        }


    }

    private fun addTabs(mviewPager: ViewPager) {
        val adapter = ServicePagerAdapter(supportFragmentManager)
        // The first remaining mandatory plan's name becomes the tab title. With none left, a
        // generic string is used and the fragment gets the empty list.
        if (mandatoryRecharges.isNotEmpty()){
            adapter.addList(MandatoryFragment.newInstance(mandatoryRecharges), mandatoryRecharges[0].planName)
        }else{
            adapter.addList(MandatoryFragment.newInstance(mandatoryRecharges), getString(R.string.mandatory_recharge))
        }
        if (topupRechargeList.isNotEmpty() || topupRechargeList.isEmpty()) {
            adapter.addList(TopUpFragment.newInstance(topupRechargeList,diffInDays), getString(R.string.top_up))
        }
        mviewPager.adapter = adapter

    }




    private fun getRechargeList() {
        rechargePresenter!!.doRecharge(session.getMachineID().toString())
    }

    /**
     * Switches to the error state, whose retry buttons rerun init. The !! throws if the presenter
     * passes null.
     */
    override fun showMsg(string: String?) {
        findViewById<MultiStateView>(R.id.multistateview).viewState = MultiStateView.VIEW_STATE_ERROR
        toast(string!!)
    }

    override fun showRechargesList(rechargeDetailsRes: RechargeDetailsDescRes) {
        // When success is false nothing here runs, which leaves the content state set by
        // showBleDetailsRes with no tabs attached.
        if (rechargeDetailsRes.success) {
            // 0: content state
            findViewById<MultiStateView>(R.id.multistateview).viewState = 0
            mandatoryRechargeList = rechargeDetailsRes.body.mandatoryrecharges
            mandatoryRecharges = ArrayList()
            topupRechargeList = rechargeDetailsRes.body.topuprecharges
            // A plan is kept when diffInDays is within its validity. For example, with diffInDays
            // 11, a plan with validity 30 is kept and one with validity 7 is left out.
            for (recharge in mandatoryRechargeList){
                if (diffInDays <= recharge.validity){
                    mandatoryRecharges.add(recharge)
                }else{
                    mandatoryRecharges.remove(recharge)
                }
            }

            mtablayout = findViewById(R.id.tabs)
            mviewPager = findViewById(R.id.viewpager)
            // The pager needs its adapter before setupWithViewPager, which builds the tabs from
            // the adapter's page titles.
            addTabs(mviewPager!!)
            mtablayout!!.setupWithViewPager(mviewPager)
            mviewPager!!.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(mtablayout!!))
        }
    }

    private fun Activity.isValid(): Boolean {
        return !isDestroyed && !isFinishing
    }

    /**
     * Reselects the recharge item each time the screen resumes, so the bottom bar matches this
     * screen.
     */
    override fun onResume() {
        super.onResume()
        findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.action_recharge
    }
    /**
     * Back always leads to a fresh dashboard task. The new-task and clear-task flags drop this
     * activity and everything under it, and the zero transitions turn off the animation.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        val intent = Intent(this, DashBoardActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        overridePendingTransition(0, 0)
        finish()
    }

}
