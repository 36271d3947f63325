/*
 * Runs the Wi-Fi landing screen, where the user can open the system Wi-Fi settings, open a page of
 * setup steps, skip setup, or retry a status check on their purifier. Retry shows a progress
 * dialog, builds a BIDStatusIp from the bot ID and connectivity stored in SessionManager, and
 * passes it to WifiLandingPresenter. The presenter answers through showBidStatus or showMsg, and
 * each of them dismisses the dialog. A successful status toasts its message and closes the screen.
 * When the activity is launched with the extra "from" set to "home", the skip button is hidden.
 */
package brinovex.com.prime.screens.wifilanding

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView

import brinovex.com.prime.R
import brinovex.com.prime.models.BIDStatusRes
import brinovex.com.prime.models.input.BIDStatusIp
import brinovex.com.prime.screens.SessionManager
import brinovex.com.prime.screens.base.BaseActivity
import brinovex.com.prime.utils.CommonUtils
import brinovex.com.prime.utils.toast

class WifiLandingActivity : BaseActivity(), IWifiLandingView, View.OnClickListener {
    private var presenter: IWifiLandingPresenter? = null
    lateinit var session: SessionManager
    private var from: String? = null
    lateinit var progress: Dialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflates the layout as children of the fragment_layout container instead of setting it
        // as the content view.
        layoutInflater.inflate(R.layout.activity_wifi_landing, findViewById<LinearLayout>(R.id.fragment_layout))
        showBack()
        presenter = WifiLandingPresenter(this)
        val btnRetry = findViewById<AppCompatButton>(R.id.btn_retry)
        btnRetry.setOnClickListener(this)

        val btnSetup = findViewById<AppCompatTextView>(R.id.btn_set_up_wifi)
        btnSetup.setOnClickListener(this)

        val btnSkip = findViewById<AppCompatTextView>(R.id.btn_skip)
        btnSkip.setOnClickListener(this)
        // Both session and progress are assigned here, before any click can arrive, because
        // getWifiBotStatus reads both.
        session = SessionManager(this)
        progress = CommonUtils.customProgressDialog(
            this,
            "Please wait...trying to connect to your purifier..."
        )
        val bundle = intent.extras
        if (bundle != null) {
            from = bundle.getString("from")
        }
        // If the bundle is missing, or "from" holds any other value, from is not "home" and skip
        // stays visible.
        if (from == "home") {
            btnSkip.visibility = View.GONE
        } else {
            btnSkip.visibility = View.VISIBLE
        }
        val step = findViewById<AppCompatTextView>(R.id.tv_click)
        // Uses OR to add the underline flag, so the view's existing paint flags are kept.
        step.paintFlags = step.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        step.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.btn_retry -> getWifiBotStatus()
            R.id.btn_set_up_wifi -> startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
            R.id.btn_skip -> {
                // Remember that the user skipped the Wi-Fi setup
                val sharedPreferences = getSharedPreferences("cancel", MODE_PRIVATE)
                val editor = sharedPreferences.edit()
                editor.putBoolean("cancel", true)
                editor.apply()
                finish()
            }
            R.id.tv_click -> {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("http://vendor.example/wifi_steps")
                    )
                )
            }
        }
    }

    private fun getWifiBotStatus() {
        // The dialog is shown before the request goes out, and the presenter's reply through
        // showMsg or showBidStatus dismisses it.
        progress.show()
        // Both session values are asserted non-null and packed into the request object that goes
        // to the presenter.
        val botID = session.botID!!
        val con = session.connectivity!!
        presenter!!.getBidStatus(BIDStatusIp(botID, con))
    }

    override fun showMsg(string: String?) {
        progress.dismiss()
        string?.let { toast(it) }
    }

    override fun showBidStatus(res: BIDStatusRes) {
        // Dismissal is skipped once the activity is already finishing.
        if (!(context as Activity).isFinishing) {
            progress.dismiss()
        }
        // The server message is toasted in both cases, but only a successful status also closes
        // the screen.
        if (res.success) {
            toast(res.message)
            finish()
        } else {
            toast(res.message)
        }
    }

    /**
     * Every menu item finishes the screen and is reported as handled, whatever the superclass
     * returned.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        super.onOptionsItemSelected(item)
        finish()
        return true
    }
}
