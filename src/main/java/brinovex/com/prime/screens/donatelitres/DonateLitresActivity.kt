/*
 * Lets the user give some of their remaining litres to another device. On start it hides the base
 * screen's app bar, title and bottom navigation, reads the recipient code from the intent, and
 * asks the presenter for this machine's details. The presenter calls back through
 * IDonateLitresView with the balance, a donation result or a message, and each callback switches
 * the MultiStateView from loading back to content. A donate tap is checked against the loaded
 * balance before a request is sent, and a successful donation shows a thank-you dialog and reloads
 * the screen.
 */
package brinovex.com.prime.screens.donatelitres

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomnavigation.BottomNavigationView

import brinovex.com.prime.R
import brinovex.com.prime.customviews.MultiStateView
import brinovex.com.prime.models.PIDDetailRes
import brinovex.com.prime.models.input.DonateLitresIP
import brinovex.com.prime.models.input.SyncCommandsUpdatedRes
import brinovex.com.prime.screens.SessionManager
import brinovex.com.prime.screens.base.BaseActivity
import brinovex.com.prime.screens.sync.SyncActivity
import brinovex.com.prime.utils.toast

class DonateLitresActivity : BaseActivity(), IDonateLitresView, View.OnClickListener {
    lateinit var presenter: IDonateLitresPresenter
    lateinit var session: SessionManager
    /**
     * Litres still available, set by showPidDetails; it stays 0 until that response arrives, so
     * any positive entry before then opens the low-balance dialog.
     */
    private var balanceLitres: Int = 0
    /**
     * Recipient's code from the "deviceCode" extra; null when the activity is started with no
     * extras.
     */
    private var targetDeviceCode: String? = null
    lateinit var mContext:Context

    override
    fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflates this screen into the base layout's fragment_layout container, attaching it
        // because a parent is passed.
        this.layoutInflater
                .inflate(R.layout.activity_donate_litres, this.findViewById<LinearLayout>(R.id.fragment_layout))
        init()
    }

    private fun init() {
        mContext = this
        appbar?.visibility = View.GONE
        findViewById<AppCompatTextView>(R.id.menu_toolbar_title).visibility = View.GONE
        findViewById<BottomNavigationView>(R.id.bottom_navigation).visibility = View.GONE
        if (intent.extras != null) {
            targetDeviceCode = intent.getStringExtra("deviceCode")
        }
        session = SessionManager(mContext)
        presenter = DonateLitresPresenter(this)
        findViewById<AppCompatButton>(R.id.btn_donate).setOnClickListener(this)
        findViewById<AppCompatButton>(R.id.btn_back).setOnClickListener(this)
        getBalanceLitres()
    }

    private fun getBalanceLitres() {
        // Stays in the loading state until a response handler sets the content state.
        findViewById<MultiStateView>(R.id.multistateview).setViewState(MultiStateView.VIEW_STATE_LOADING)
        // The balance lookup uses this machine's own ID from the session, not the recipient code.
        presenter.getPidDetails(session.machineID!!)
    }

    override fun showPidDetails(res: PIDDetailRes) {
        findViewById<MultiStateView>(R.id.multistateview).setViewState(MultiStateView.VIEW_STATE_CONTENT)
        if (res.success) {
            // Balance is allowance minus usage, e.g. 500 consumable and 320 consumed litres give
            // 180.
            balanceLitres = res.body.consumableLiters - res.body.consumedLiters
            findViewById<AppCompatTextView>(R.id.tv_msg).text = "Your available litres is: " + balanceLitres
        } else {
            toast(res.message.toString())
        }
    }

    private fun donateLitres() {
        findViewById<MultiStateView>(R.id.multistateview).setViewState(MultiStateView.VIEW_STATE_LOADING)
        // The entry is parsed again here; onClick has already confirmed it is non-empty and within
        // balance.
        val donateAmount = findViewById<AppCompatEditText>(R.id.et_litres).text.toString().toInt()
        // The request names this machine as the donor and targetDeviceCode as the recipient.
        val donateLitresIP = DonateLitresIP(donateAmount, session.machineID!!, targetDeviceCode!!)
        presenter.donateLitres(donateLitresIP)
    }

    override fun showMsg(msg: String) {
        findViewById<MultiStateView>(R.id.multistateview).setViewState(MultiStateView.VIEW_STATE_CONTENT)
        this.toast(msg)
    }


    /**
     * Success shows the thank-you dialog, with a sync shortcut only when the session is BLE;
     * failure shows the low-balance dialog carrying the server's message.
     */
    override fun showDonatedLitresRes(res: SyncCommandsUpdatedRes) {
        findViewById<MultiStateView>(R.id.multistateview).setViewState(MultiStateView.VIEW_STATE_CONTENT)
        if (res.success) {
            val dialog = Dialog(context, R.style.CustomDialogThemeLightBg)
            dialog.setContentView(R.layout.pop_up_thank_you)
            dialog.setCancelable(true)
            val ivSyncNow = dialog.findViewById<AppCompatImageView>(R.id.iv_sync_now)
            if (session.isBLE) {
                ivSyncNow.visibility = View.VISIBLE
                ivSyncNow.setOnClickListener { view ->
                    startActivity(Intent(this@DonateLitresActivity, SyncActivity::class.java))
                    dialog.dismiss()
                }
            } else {
                ivSyncNow.visibility = View.GONE
            }
            // A dialog is shown only while the activity is not finishing, since showing one on a
            // closing window fails.
            if (!(context as Activity).isFinishing){
                dialog.show()

        }
            // Running init again rebuilds the session and presenter and refetches the balance, so
            // the shown litres reflect the donation.
            init()
        } else {
            val dialog = Dialog(context, R.style.CustomDialogThemeLightBg)
            dialog.setContentView(R.layout.pop_up_alert_low_bal)
            dialog.setCancelable(true)
            if (!(context as Activity).isFinishing){
                dialog.show()

            }
            val tvMsg = dialog.findViewById<AppCompatTextView>(R.id.tv_donate_water)
            tvMsg.text = res.message.toString()
            val btnTryAgain = dialog.findViewById<AppCompatButton>(R.id.btn_try_again)
            btnTryAgain.setOnClickListener { view ->
                dialog.dismiss()
            }
        }
    }

    /**
     * Back closes the screen; donate first rejects an empty field with a toast.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_back -> finish()
            R.id.btn_donate -> {
                val donateLit = findViewById<AppCompatEditText>(R.id.et_litres).text.toString()
                if (donateLit.isNotEmpty()) {
                    val donateAmount = findViewById<AppCompatEditText>(R.id.et_litres).text.toString().toInt()
                    // Equal amounts pass: with a balance of 180, entering 180 donates, while 200
                    // opens the dialog saying up to 180 litres.
                    if (balanceLitres >= donateAmount) {
                        donateLitres()
                    } else {
                        val dialog = Dialog(context, R.style.CustomDialogThemeLightBg)
                        dialog.setContentView(R.layout.pop_up_alert_low_bal)
                        dialog.setCancelable(true)
                        if (!(context as Activity).isFinishing){
                            dialog.show()

                        }
                        val tvMsg = dialog.findViewById<AppCompatTextView>(R.id.tv_donate_water)
                        tvMsg.text = "However, you can donate only up to " + balanceLitres + " litres now."
                        val btnTryAgain = dialog.findViewById<AppCompatButton>(R.id.btn_try_again)
                        btnTryAgain.setOnClickListener { dialog.dismiss() }
                    }
                } else {
                    this.toast("Please enter litres to donate")
                }
            }
        }
    }
}
