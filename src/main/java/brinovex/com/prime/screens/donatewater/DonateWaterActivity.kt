/*
 * Runs a screen with two actions, donating litres and topping up, and sends the donate action
 * through one of two server checks before the next screen opens. init must run first because it
 * sets up session, dbH and presenter, which the click handler and callbacks use. For BLE sessions
 * the presenter checks sync state; otherwise it asks for bot status. The presenter answers through
 * the IDonateWaterView callbacks, and these clear the loading state. A "NO" sync status offers a
 * popup that fetches pending commands, stores them in dbH and opens SyncActivity.
 */
package brinovex.com.prime.screens.donatewater

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomnavigation.BottomNavigationView

import brinovex.com.prime.R
import brinovex.com.prime.customviews.MultiStateView
import brinovex.com.prime.models.BIDStatusRes
import brinovex.com.prime.models.PlanValidationCheckRes
import brinovex.com.prime.models.SyncCommandsRes
import brinovex.com.prime.models.input.BIDStatusIp
import brinovex.com.prime.models.input.PlanValidationCheckIP
import brinovex.com.prime.screens.NavigationForConnectivityActivity
import brinovex.com.prime.screens.SessionManager
import brinovex.com.prime.screens.base.BaseActivity
import brinovex.com.prime.screens.donatewaterpidList.DonateWaterPidListActivity
import brinovex.com.prime.screens.sync.SyncActivity
import brinovex.com.prime.utils.Command
import brinovex.com.prime.utils.DatabaseHandler
import brinovex.com.prime.utils.toast

class DonateWaterActivity : BaseActivity(), IDonateWaterView, View.OnClickListener {
    /**
     * Created in init with this activity as its view, so every API result comes back through the
     * callbacks below.
     */
    lateinit var presenter: IDonateWaterPresenter
    lateinit var mContext: Context
    lateinit var session: SessionManager
    private lateinit var dbH: DatabaseHandler
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The donate-water layout is inflated into the fragment_layout container of the current
        // content view, not set as the whole content view.
        layoutInflater.inflate(R.layout.activity_donate_water, findViewById<LinearLayout>(R.id.fragment_layout))
        init()
    }

    /**
     * Also re-run from checkSyncRes on failure, which builds a new dbH, session and presenter and
     * re-registers the click listeners.
     */
    private fun init() {
        mContext = this@DonateWaterActivity
        appbar?.visibility = View.GONE
        findViewById<AppCompatTextView>(R.id.menu_toolbar_title).visibility = View.GONE
        findViewById<BottomNavigationView>(R.id.bottom_navigation).visibility = View.GONE
        findViewById<AppCompatButton>(R.id.btn_donate_litres).setOnClickListener(this)
        findViewById<AppCompatButton>(R.id.btn_top_up).setOnClickListener(this)
        findViewById<AppCompatButton>(R.id.btn_back).setOnClickListener(this)
        findViewById<AppCompatButton>(R.id.btn_back_hide).setOnClickListener(this)
        dbH = DatabaseHandler(mContext)
        session = SessionManager(mContext)
        presenter = DonateWaterPresenter(this)
        // Listeners are already registered at this point, but a logged-out user is handed to
        // checkLogin and this screen closes.
        if (!session.isLoggedIn()) {
            session.checkLogin()
            finish()
        } else {
            // Unlimited sessions get no donate button and use btn_back_hide as their back button;
            // both back buttons only call finish.
            if (session.isUnlimited()) {
                findViewById<AppCompatButton>(R.id.btn_donate_litres).visibility = View.GONE
                findViewById<AppCompatButton>(R.id.btn_back).visibility = View.GONE
                findViewById<AppCompatButton>(R.id.btn_back_hide).visibility = View.VISIBLE
            } else {
                findViewById<AppCompatButton>(R.id.btn_donate_litres).visibility = View.VISIBLE
                findViewById<AppCompatButton>(R.id.btn_back).visibility = View.VISIBLE
                findViewById<AppCompatButton>(R.id.btn_back_hide).visibility = View.GONE
            }
        }
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.btn_back -> {
                finish()
            }
            R.id.btn_back_hide -> {
                finish()
            }
            R.id.btn_donate_litres -> {
                // Each !! on a session value throws NullPointerException if that value is missing,
                // so machineID must be set for BLE sessions and botID and connectivity for the
                // others.
                if (session.isBLE()) {
                    findViewById<MultiStateView>(R.id.multistateview).viewState = MultiStateView.VIEW_STATE_LOADING
                    presenter.checkSync(PlanValidationCheckIP(session.machineID!!))
                } else {
                    getWifiBotStatus()
                }
            }
            R.id.btn_top_up -> {
                // The "source" extra tells DonateWaterPidListActivity which flow opened it:
                // "Top-Up" here and "Donate Litres" from the result callbacks.
                startActivity(Intent(this, DonateWaterPidListActivity::class.java)
                        .putExtra("source", "Top-Up"))
            }
            else -> {

            }
        }
    }

    private fun getWifiBotStatus() {
        findViewById<MultiStateView>(R.id.multistateview).viewState = MultiStateView.VIEW_STATE_LOADING
        presenter.getBidStatus(BIDStatusIp(session.botID!!, session.connectivity!!))
    }

    override fun showBidStatus(res: BIDStatusRes) {
        // Resets the loading state set before the request, unless the activity is already
        // finishing.
        if (!(context as Activity).isFinishing) {
            findViewById<MultiStateView>(R.id.multistateview).viewState = MultiStateView.VIEW_STATE_CONTENT
        }
        // A successful bot status continues the donate flow; any failure opens the connectivity
        // navigation screen instead.
        if (res.success) {
            startActivity(Intent(this, DonateWaterPidListActivity::class.java)
                    .putExtra("source", "Donate Litres"))
        } else {
            startActivity(Intent(this, NavigationForConnectivityActivity::class.java))
        }
    }

    override fun showMsg(msg: String) {
        findViewById<MultiStateView>(R.id.multistateview).viewState = MultiStateView.VIEW_STATE_CONTENT
        toast(msg)
    }

    override fun checkSyncRes(res: PlanValidationCheckRes) {
        findViewById<MultiStateView>(R.id.multistateview).viewState = MultiStateView.VIEW_STATE_CONTENT
        if (res.success) {
            // Only "YES" and "NO" are handled; any other status leaves this screen showing content
            // with nothing opened.
            if (res.status == "YES") {
                startActivity(Intent(this, DonateWaterPidListActivity::class.java)
                        .putExtra("source", "Donate Litres"))
            } else if (res.status == "NO") {
                // The show is skipped while finishing, but the click listener is still attached. A
                // tap asks only for pending commands (onlyPending true) and dismisses the popup
                // without setting the loading state.
                val dialog = Dialog(context, R.style.CustomDialogThemeLightBg)
                dialog.setContentView(R.layout.pop_up_sync_now)
                dialog.setCancelable(true)
                if (!(context as Activity).isFinishing) {
                    dialog.show()
                }
                dialog.findViewById<View>(R.id.lyt_popup_sync_now).setOnClickListener {
                    presenter.getCmdDetails(session.machineID!!, true)
                    dialog.dismiss()
                }
            }
        } else {
            // A failed check shows the server message, then resets button visibility and rebuilds
            // the collaborators through init.
            toast(res.message)
            init()
        }
    }

    override fun showCmdDetailsRes(res: SyncCommandsRes) {
        findViewById<MultiStateView>(R.id.multistateview).viewState = MultiStateView.VIEW_STATE_CONTENT
        // The command table is replaced: with 3 body entries, deleteAll runs and the table ends
        // with exactly those 3 Commands in body order. A null body leaves the table untouched, and
        // SyncActivity opens in both cases.
        if (res.body != null) {
            dbH.deleteAll()
            for (i in 0 until res.body!!.size) {
                val command = Command(res.body!!.get(i).sequenceNo,
                        res.body!!.get(i).command, res.body!!.get(i).status)

                dbH.addCommand(command)
                Log.i("SSyyzzzz", "added into table")
            }
        }
        startActivity(Intent(this, SyncActivity::class.java))
    }
}
