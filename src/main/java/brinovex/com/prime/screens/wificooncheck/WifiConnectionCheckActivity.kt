/*
 * Runs the screen that reports the purifier update as done: it waits, leaves the purifier's Wi-Fi,
 * and then either goes home (hotspot) or asks the server whether the purifier is online (Wi-Fi).
 * The Wi-Fi path is a chain of delayed callbacks: 10 s, then 15 s to the first status check, then
 * a 5 s wait before one retry and again before giving up. The presenter reports back through the
 * view methods, which use deviceConnected and the connect progress bar's visibility to choose
 * between dashboard, alert or nothing. Every delayed step stops once the activity is finishing.
 */
package brinovex.com.prime.screens.wificooncheck

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.google.android.material.bottomnavigation.BottomNavigationView

import brinovex.com.prime.R
import brinovex.com.prime.eventTracking.EventTracker
import brinovex.com.prime.models.BIDStatusRes
import brinovex.com.prime.models.CustomerAppMyPlansRes
import brinovex.com.prime.models.input.BIDStatusIp
import brinovex.com.prime.screens.NavigationForConnectivityActivity
import brinovex.com.prime.screens.SessionManager
import brinovex.com.prime.screens.base.BaseActivity
import brinovex.com.prime.screens.dashboard.DashBoardActivity
import brinovex.com.prime.utils.CommonUtils
import brinovex.com.prime.utils.toast
import brinovex.com.prime.utils.WifiConnectivity

class WifiConnectionCheckActivity : BaseActivity(), IWifiConCheckView {

    private var iWifiConCheckPresenter: IWifiConCheckPresenter? = null
    lateinit var progress: Dialog
    lateinit var session: SessionManager
    /**
     * Set only from the intent extras. A missing "source" key becomes the text "null" and takes
     * the hotspot path, while no extras at all leave it unset, so the check below throws
     * UninitializedPropertyAccessException.
     */
    lateinit var source: String
    lateinit var wifiManager: WifiManager
    /**
     * Number of the current status check; one failed check triggers exactly one retry.
     */
    private var attempt = 1

    /**
     * Set by showBidStatus and read by showMsg and showPurifierDetailsRes to decide whether to go
     * to the dashboard.
     */
    private var deviceConnected = false
    private var eventTracker: EventTracker? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        layoutInflater.inflate(
            R.layout.activity_wifi_connection_check,
            findViewById<LinearLayout>(R.id.fragment_layout)
        )
        appbar?.visibility = View.GONE
        findViewById<AppCompatTextView>(R.id.menu_toolbar_title).visibility = View.GONE
        findViewById<BottomNavigationView>(R.id.bottom_navigation).visibility = View.GONE
        iWifiConCheckPresenter = WifiConCheckPresenter(this)

        session = SessionManager(this)

        EventTracker.initialize(applicationContext)
        eventTracker = EventTracker.getInstance()

        progress = CommonUtils.customProgressDialog(
            this,
            "Please wait...trying to connect to your purifier..."
        )

        val extras = intent.extras
        if (extras != null) {
            source = extras.getString("source").toString()
        }

        findViewById<AppCompatTextView>(R.id.tv_header_name).text = "Updating Purifier"
        if (source == "Wi-Fi") {
            findViewById<AppCompatTextView>(R.id.tv_wifi_updates).text = "Wi-Fi Details Updated Successfully"
        } else {
            findViewById<AppCompatTextView>(R.id.tv_wifi_updates).text = "HotSpot Details Updated"
        }

        wifiManager = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager

        // Leave the purifier's network, then check the purifier's connection or go home, unless the
        // user has left the screen meanwhile; so for each wait below.
        Handler().postDelayed({
            if (isFinishing) return@postDelayed
            findViewById<ProgressBar>(R.id.wifi_updates_progress_bar).visibility = View.INVISIBLE
            findViewById<AppCompatImageView>(R.id.iv_wifi_updates_tick).visibility = View.VISIBLE
            if (source == "Wi-Fi") {
                findViewById<RelativeLayout>(R.id.rl_restart).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.rl_connection_check).visibility = View.VISIBLE
                // On API 29 and above, the switch away from the purifier's network goes through
                // WifiConnectivity; older versions call WifiManager.disconnect directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    WifiConnectivity.disconnectFromWifi()
                    WifiConnectivity.reconnectToActualNetwork()
                } else {
                    wifiManager.disconnect()
                }
                restartWifiBot()
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    WifiConnectivity.disconnectFromWifi()
                    WifiConnectivity.reconnectToActualNetwork()
                } else {
                    wifiManager.disconnect()
                }
                findViewById<AppCompatTextView>(R.id.tv_restart_hotspot_device).visibility = View.VISIBLE
                findViewById<AppCompatTextView>(R.id.tv_turn_on_hotspot).visibility = View.VISIBLE
                // The hotspot path ends here, reaching the dashboard about 13 s after the screen
                // opens, with no status check.
                navigateToHomeScreen()

            }
        }, 10000)

        // Finishing here makes every pending delayed step return early.
        findViewById<AppCompatImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
    }

    /**
     * Reached from the hotspot path and from showMsg once the purifier is connected. It waits 3 s,
     * then replaces the whole task with the dashboard.
     */
    private fun navigateToHomeScreen() {
        Handler().postDelayed({
            if (isFinishing) return@postDelayed
            val intent = Intent(this, DashBoardActivity::class.java)
            // set the new task and clear flags
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
            finish()
        }, 3000)

    }

    private fun restartWifiBot() {
        // This 15 s wait follows the 10 s one, so the first status check goes out about 25 s after
        // the screen opens.
        Handler().postDelayed({
            if (isFinishing) return@postDelayed
            findViewById<AppCompatImageView>(R.id.iv_restart_tick).visibility = View.VISIBLE
            findViewById<ProgressBar>(R.id.wifi_restart_progress_bar).visibility = View.INVISIBLE
            getWifiBotStatus()
        }, 15000)
    }


    private fun getWifiBotStatus() {
        // Both ids come from the session, and !! throws if either is missing.
        val bidStatusIp = BIDStatusIp(session.botID!!, session.connectivity!!)
        iWifiConCheckPresenter!!.getBidStatus(bidStatusIp)
    }

    override fun showMsg(string: String?) {
        progress.dismiss()
        // A status check that fails ends as a purifier not connected: cross and dialog. A failed
        // details call of a connected purifier still leads to the dashboard.
        if (findViewById<ProgressBar>(R.id.wifi_connect_progress_bar).visibility == View.VISIBLE) {
            findViewById<AppCompatImageView>(R.id.iv_connect_cross).visibility = View.VISIBLE
            findViewById<ProgressBar>(R.id.wifi_connect_progress_bar).visibility = View.INVISIBLE
            showAlert("$string")
        } else if (deviceConnected) {
            navigateToHomeScreen()
        }
    }

    override fun showBidStatus(res: BIDStatusRes) {
        // A success marks the purifier connected and fetches its details, and that reply leads to
        // the dashboard.
        if (res.success) {
            findViewById<AppCompatImageView>(R.id.iv_connect_tick).visibility = View.VISIBLE
            findViewById<ProgressBar>(R.id.wifi_connect_progress_bar).visibility = View.INVISIBLE
            toast(res.message)
            deviceConnected = true
            val code = session.machineID!!
            iWifiConCheckPresenter!!.getPurifierDetails(code)
        } else {
            deviceConnected = false
            // Failure trace: at attempt 1, the check is re-sent after 5 s and attempt becomes 2. A
            // second failure, 5 s later, shows the cross and the alert.
            Handler().postDelayed({
                if (isFinishing) return@postDelayed
                if (attempt == 1) {
                    getWifiBotStatus()
                    attempt++
                } else {
                    findViewById<AppCompatImageView>(R.id.iv_connect_cross).visibility = View.VISIBLE
                    findViewById<ProgressBar>(R.id.wifi_connect_progress_bar).visibility = View.INVISIBLE
                    showAlert(res.message)
                    // Details are still fetched so the not-connected result gets tracked. With
                    // deviceConnected false, that reply does not navigate, and the alert's button
                    // is the way out.
                    val code = session.machineID!!
                    iWifiConCheckPresenter!!.getPurifierDetails(code)
                }
            }, 5000)
        }
    }

    override fun showPurifierDetailsRes(res: CustomerAppMyPlansRes) {
        // A reply without success sends no event and does not navigate.
        if (res.success) {
            val lastSyncDateTime: String? = res.body.lastSyncDateTime
            val lastNetwork: Any? = res.body.lastNetwork

            // When connected, wifi_ssid holds lastNetwork, or the text "null" when it is absent.
            // When not connected, wifi_ssid_last_connected holds lastSyncDateTime as text, so a
            // null time is sent as "null".
            var map : Map<String, Any> = if (deviceConnected) {
                mapOf("device_connected" to true, "wifi_ssid" to (lastNetwork ?: "null"))
            }  else {
                mapOf("device_connected" to false, "wifi_ssid_last_connected" to lastSyncDateTime.toString())
            }

            eventTracker?.trackEvent("a_connection_checked", map)

            // Go to the dashboard once the purifier is connected
            if (deviceConnected) {
                val i = Intent(this@WifiConnectionCheckActivity, DashBoardActivity::class.java)
                i.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(i)
                finish()
            }
        }
    }

    /**
     * A blocking dialog: it cannot be cancelled by Back or an outside touch, and its cross icon is
     * hidden. The only way out is the Okay button, which clears the task and opens
     * NavigationForConnectivityActivity.
     */
    private fun showAlert(
        message: String
    ) {
        val dialog = Dialog(context, R.style.CustomDialogThemeLightBg)
        dialog.setContentView(R.layout.dialog_show_popup)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        val btnCancel = dialog.findViewById<AppCompatButton>(R.id.btn_read_more)
        val cross = dialog.findViewById<AppCompatImageView>(R.id.iv_read_more)
        cross.visibility = View.INVISIBLE
        btnCancel.text = "Okay"
        btnCancel.setOnClickListener {
            val i = Intent(this@WifiConnectionCheckActivity, NavigationForConnectivityActivity::class.java)
            // set the new task and clear flags
            i.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(i)
            dialog.dismiss()
            finish()
        }

        val text = dialog.findViewById<AppCompatTextView>(R.id.read_text)
        text.text = message
        // Shows the dialog only while the activity is not finishing, so no window is shown over an
        // activity that is already going away.
        if (!(context as Activity).isFinishing) {
            dialog.show()
        }
    }
}
