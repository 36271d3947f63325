/*
 * Runs a staged setup screen that joins the phone to the device's own Wi-Fi network, asks the
 * device to restart its Wi-Fi, joins that network again and then fetches the Wi-Fi networks the
 * device can see. Control runs from init through a location permission check into connectToWiFi on
 * Android 10 and later, or into the WifiConfiguration path on older versions. A successful first
 * pass either opens WifiLoginActivity for the HotSpot source or asks the presenter to restart, and
 * the reply in restartWifiRes starts a second pass with reConnect set. That second pass ends in
 * the presenter's network request, and getNetworksRes hands a non-empty list to
 * WifiNetworksActivity. Every stage swaps its progress bar for a tick or a cross, and the shared
 * attempt counter and delayed Handler callbacks make the retries depend on call order.
 */
package brinovex.com.prime.screens.wifinetworkvalidations

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.google.android.material.bottomnavigation.BottomNavigationView

import kotlin.UninitializedPropertyAccessException

import okhttp3.ResponseBody

import brinovex.com.prime.R
import brinovex.com.prime.eventTracking.EventTracker
import brinovex.com.prime.models.WifiNetworksRes
import brinovex.com.prime.screens.SessionManager
import brinovex.com.prime.screens.base.BaseActivity
import brinovex.com.prime.screens.dashboard.DashBoardActivity
import brinovex.com.prime.screens.wifilogin.WifiLoginActivity
import brinovex.com.prime.screens.wifinetworks.WifiNetworksActivity
import brinovex.com.prime.utils.CommonUtils
import brinovex.com.prime.utils.toast
import brinovex.com.prime.utils.WifiConnectivity

/**
 * View side of the presenter: restartWifiRes, getNetworksRes and showMsg are its replies, and each
 * of them moves the screen to its next stage or to the alert.
 */
class WifiNetworkValidationsActivity : BaseActivity(), IWifiNetworksValidationsView {
    lateinit var wifiManager: WifiManager
    lateinit var session: SessionManager
    lateinit var progressDialog: Dialog
    /**
     * Read from the source extra; a first join with the value HotSpot goes to WifiLoginActivity,
     * and any other value goes to the restart step.
     */
    lateinit var source: String
    private lateinit var ssid: String
    /**
     * Passphrase used by both connection paths; the legacy path wraps it in double quotes for
     * WifiConfiguration.
     */
    private var pin = "YOUR_WIFI_PASSPHRASE"
    lateinit var mContext: Context
    lateinit var presenter: IWifiNetworksValidationsPresenter
    /**
     * Main-looper handler used only for the Android 10 connection checks, so onPause can cancel
     * just those.
     */
    private var handler: Handler? = null
    /**
     * Matched in onRequestPermissionsResult to pick out the reply to this screen's permission
     * request.
     */
    private val MY_REQUEST_CODE: Int = 123
    /**
     * Retry counter shared by both connection paths and both passes. It starts at 1.
     */
    private var attempt: Int = 1
    private var eventTracker: EventTracker? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Adds this screen's views into the fragment_layout container taken from the base
        // activity's layout; init then hides the base app bar, title and bottom navigation so only
        // this flow shows.
        layoutInflater.inflate(
            R.layout.activity_wifi_network_validations,
            findViewById<LinearLayout>(R.id.fragment_layout)
        )
        init()
        // Set after init without harm, because showAlert is its only user and runs only from
        // delayed callbacks or presenter replies; the safe call skips tracking while it is null.
        eventTracker = EventTracker.getInstance()
    }

    private fun init() {
        mContext = this
        appbar?.visibility = View.GONE
        findViewById<AppCompatTextView>(R.id.menu_toolbar_title).visibility = View.GONE
        findViewById<BottomNavigationView>(R.id.bottom_navigation).visibility = View.GONE
        session = SessionManager(mContext)
        progressDialog = CommonUtils.progressDialog(mContext)
        handler = Handler(Looper.getMainLooper())
        val botID = session.botID
        // The network name is DP_ followed by the uppercased bot ID; a null bot ID gives the text
        // DP_null, because string concatenation renders null that way.
        ssid = "DP_" + botID?.uppercase()
        presenter = WifiNetworksValidationsPresenter(this)

        if (intent != null) {
            if (intent.extras != null) {
                // getString returns null for a missing key and toString turns it into the text
                // null, which does not match HotSpot, so such a start takes the restart branch.
                source = intent.extras?.getString("source").toString()
            }
        }

        wifiManager = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // With Wi-Fi off, the screen only shows a toast; nothing here starts the flow when Wi-Fi
        // is switched on later.
        if (wifiManager.isWifiEnabled) {
            askAndConnectToWiFi()
        }else{
            toast("Please turn On Wi-Fi to proceed")
        }
        findViewById<AppCompatImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
    }

    private fun askAndConnectToWiFi() {
        // Only coarse location is checked, but all four permissions are requested together; the
        // reply arrives in onRequestPermissionsResult, which resumes the same version branch as
        // below. Below Android 6 there is no runtime check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_WIFI_STATE,
                    Manifest.permission.ACCESS_NETWORK_STATE
                ), MY_REQUEST_CODE
            )
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                connectToWiFi(false)
            } else {
                connectToWifiAndroidBelow10(false)
            }
        }
    }

    // Legacy WifiConfiguration path; retries once before giving up
    private fun connectToWifiAndroidBelow10(reConnect: Boolean) {
        // The quotes mark the SSID and key as text rather than hex, as WifiConfiguration requires.
        // addNetwork returns -1 when the network can't be added; the poll below still runs in that
        // case, so a failed add counts as a failed try.
        val conf = WifiConfiguration()
        conf.SSID = "\"" + ssid + "\""
        conf.preSharedKey = "\"" + pin + "\""
        val networkId = wifiManager.addNetwork(conf)
        if (networkId != -1) {
            wifiManager.disconnect()
            // Passing true makes the system try this network and disable the others, and the
            // disconnect and reconnect around it force the switch away from the current network.
            wifiManager.enableNetwork(networkId, true)
            wifiManager.reconnect()
        }
        // Polls on a fresh Handler rather than `handler`, so onPause does not cancel it; a screen
        // that is finishing stops it, as it does each wait on a fresh Handler below. The
        // counter is never reset, so the legacy path tries twice in all. A reConnect pass that
        // starts after the first pass used its retry fails after a single try.
        Handler().postDelayed({
            if (isFinishing) return@postDelayed
            if (isCurrentWifiConnectedToSSID(ssid)) {
                handleNetworkConnected(reConnect)
            } else {
                if (attempt == 1) {
                    attempt += 1
                    connectToWifiAndroidBelow10(reConnect)
                } else {
                    handleNetworkDisconnected(reConnect, ssid)
                }
            }
        }, 10000)
    }


    /**
     * The if guards only the WifiConnectivity call. Each result is judged 5 seconds later on
     * handler. On a fresh counter, failures raise attempt from 1 to 2 and then to 3, retrying each
     * time, and the third failure reports disconnected, so that makes three tries. The reConnect
     * pass carries the count on, so if the first pass needed two tries, the second pass gets only
     * two.
     */
    private fun connectToWiFi(reConnect: Boolean) {
        if (!isFinishing)

            WifiConnectivity.connectToWiFi(mContext, ssid, pin) {
                handler?.postDelayed({
                    if (it) {
                        handleNetworkConnected(reConnect)
                    } else {
                        if (attempt <= 2) {
                            attempt += 1
                            connectToWiFi(reConnect)
                        } else {
                            handleNetworkDisconnected(reConnect, ssid)
                        }
                    }
                }, 5000)

            }
    }


    /**
     * Success path for both passes. reConnect means the device network came back after its
     * restart, so the next step is the network list; otherwise this is the first join, which
     * branches on source.
     */
    private fun handleNetworkConnected(reConnect: Boolean) {
        if (reConnect) {
            findViewById<AppCompatImageView>(R.id.iv_connect_tick).visibility = View.VISIBLE
            findViewById<ProgressBar>(R.id.wifi_connect_progress_bar).visibility = View.INVISIBLE

            getAvailableWifiNetworks()

        } else {
            findViewById<AppCompatImageView>(R.id.iv_wifi_updates_tick).visibility = View.VISIBLE
            findViewById<ProgressBar>(R.id.wifi_updates_progress_bar).visibility = View.INVISIBLE

            if (source == "HotSpot") {
                // The HotSpot path ends here without a restart and passes an empty ssid extra.
                startActivity(
                    Intent(this, WifiLoginActivity::class.java).putExtra(
                        "source",
                        "HotSpot"
                    ).putExtra("ssid", "")
                )
            } else {
                restartWifiBot()
            }

        }
    }

    /**
     * Reads the live SSID once more before showing failure, since the callback or poll may lag the
     * real state; if the phone is on the network, it continues exactly as handleNetworkConnected
     * would.
     */
    private fun handleNetworkDisconnected(reConnect: Boolean, ssid: String) {
        if (reConnect) {
            if (isCurrentWifiConnectedToSSID(ssid)) {
                findViewById<AppCompatImageView>(R.id.iv_connect_tick).visibility = View.VISIBLE
                findViewById<ProgressBar>(R.id.wifi_connect_progress_bar).visibility = View.INVISIBLE

                getAvailableWifiNetworks()

            } else {
                findViewById<AppCompatImageView>(R.id.iv_connect_cross).visibility = View.VISIBLE
                findViewById<ProgressBar>(R.id.wifi_connect_progress_bar).visibility = View.INVISIBLE

                showAlert()
            }
        } else {
            if (isCurrentWifiConnectedToSSID(ssid)) {
                findViewById<AppCompatImageView>(R.id.iv_wifi_updates_tick).visibility = View.VISIBLE
                findViewById<ProgressBar>(R.id.wifi_updates_progress_bar).visibility = View.INVISIBLE

                if (source == "HotSpot") {
                    startActivity(
                        Intent(this, WifiLoginActivity::class.java).putExtra(
                            "source",
                            "HotSpot"
                        ).putExtra("ssid", "")
                    )
                } else {
                    restartWifiBot()
                }
            } else {
                findViewById<ProgressBar>(R.id.wifi_updates_progress_bar).visibility = View.INVISIBLE
                findViewById<AppCompatImageView>(R.id.iv_wifi_updates_cross).visibility = View.VISIBLE

                showAlert()
            }
        }
    }

    /**
     * An exact, case-sensitive comparison with whatever WifiConnectivity reports; a null reading
     * counts as not connected.
     */
    private fun isCurrentWifiConnectedToSSID(ssid: String): Boolean {
        val connectedSsidName = WifiConnectivity.checkConnectedWifiSSID(this)
        if (connectedSsidName == null || ssid != connectedSsidName)
            return false
        return true
    }

    /**
     * End point for every failure. The dialog can't be cancelled and its close icon is hidden, so
     * its one button is the only way out: it opens the dashboard, drops the device network by the
     * same version split as onDestroy, and finishes this screen.
     */
    private fun showAlert() {
        eventTracker?.trackEvent("a_purifier_not_found_displayed")
        val dialog =
            Dialog(context, R.style.CustomDialogThemeLightBg)
        dialog.setContentView(R.layout.dialog_show_popup)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        val btn_read_more = dialog.findViewById<AppCompatButton>(R.id.btn_read_more)
        val iv_close = dialog.findViewById<AppCompatImageView>(R.id.iv_close)
        iv_close.visibility = View.INVISIBLE
        btn_read_more.text = "Okay"
        btn_read_more.setOnClickListener {
            startActivity(Intent(this, DashBoardActivity::class.java))
            dialog.dismiss()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                WifiConnectivity.disconnectFromWifi()
                WifiConnectivity.reconnectToActualNetwork()
            } else {
                wifiManager.disconnect()
            }
            finish()

        }
        val read_text = dialog.findViewById<AppCompatTextView>(R.id.read_text)
        read_text.text =
            "Oops! your Clearspring purifier not found. Please check the power supply and ensure the purifier is switched on before trying again."
        // Skipped while the activity is finishing, since the dialog needs a live window to attach
        // to.
        if (!(context as Activity).isFinishing) {
            dialog.show()
        }
    }

    /**
     * Second stage: the presenter's reply comes back as restartWifiRes or, on failure, as showMsg.
     */
    private fun restartWifiBot() {
        findViewById<RelativeLayout>(R.id.rl_restart).visibility = View.VISIBLE
        presenter.restartWifi()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == MY_REQUEST_CODE) {
            // Only the first result, coarse location, decides. A denial asks again at once while the
            // system may still ask the user; once it denies by itself, the user is told instead.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    connectToWiFi(false)
                } else {
                    connectToWifiAndroidBelow10(false)
                }
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                askAndConnectToWiFi()
            } else {
                toast("Please allow location access to proceed")
            }
        }
    }

    override fun showMsg(res: String) {
        // The purifier did not answer the restart or the network list, so it counts as not found.
        findViewById<ProgressBar>(R.id.wifi_restart_progress_bar).visibility = View.INVISIBLE
        findViewById<ProgressBar>(R.id.network_progress_bar).visibility = View.INVISIBLE
        showAlert()
    }

    /**
     * On Android 10 and later, the phone drops the device network and returns to its usual one,
     * then rejoins after 5 seconds with reConnect set; that wait relies on connectToWiFi's own
     * isFinishing check. On older versions, the phone is checked after 5 seconds and rejoined only
     * if it has left the device network. Both waits use fresh Handlers, so onPause doesn't cancel
     * them.
     */
    override fun restartWifiRes(res: ResponseBody) {
        findViewById<AppCompatImageView>(R.id.iv_restart_tick).visibility = View.VISIBLE
        findViewById<ProgressBar>(R.id.wifi_restart_progress_bar).visibility = View.INVISIBLE

        findViewById<RelativeLayout>(R.id.rl_connection_check).visibility = View.VISIBLE
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            WifiConnectivity.disconnectFromWifi()
            WifiConnectivity.reconnectToActualNetwork()
            Handler().postDelayed({
                connectToWiFi(true)
            }, 5000)
        } else {
            Handler().postDelayed({
                if (isFinishing) return@postDelayed
                if (isCurrentWifiConnectedToSSID(ssid)) {
                    findViewById<AppCompatImageView>(R.id.iv_connect_tick).visibility = View.VISIBLE
                    findViewById<ProgressBar>(R.id.wifi_connect_progress_bar).visibility = View.INVISIBLE
                    getAvailableWifiNetworks()
                } else {
                    connectToWifiAndroidBelow10(true)
                }
            }, 5000)
        }
    }

    /**
     * Last stage: the reply comes back as getNetworksRes, or as showMsg on failure.
     */
    private fun getAvailableWifiNetworks() {
        findViewById<RelativeLayout>(R.id.rl_networks).visibility = View.VISIBLE
        presenter.getWifiNetworks()
    }

    override fun getNetworksRes(res: WifiNetworksRes) {
        // An empty list does nothing, so the network spinner keeps running with no alert. A
        // non-empty list is ticked 5 seconds later and then passed whole to WifiNetworksActivity
        // under the networks extra.
        if (!res.isEmpty()) {
            Handler().postDelayed({
                if (isFinishing) return@postDelayed
                findViewById<AppCompatImageView>(R.id.iv_network_tick).visibility = View.VISIBLE
                findViewById<ProgressBar>(R.id.network_progress_bar).visibility = View.INVISIBLE

                var intentNw = Intent(mContext, WifiNetworksActivity::class.java)
                    .putExtra("networks", res)
                startActivity(intentNw)
            }, 5000)

        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    override fun onPause() {
        super.onPause()
        // Clears only callbacks posted on handler, which are the pending Android 10 connection
        // checks; a pause during such a check ends that pass without a result or alert.
        handler?.removeCallbacksAndMessages(null)

    }

    /**
     * Teardown drops the device network in both version branches; on Android 10 and later, an
     * UninitializedPropertyAccessException from WifiConnectivity is logged instead of ending the
     * teardown with a crash.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                WifiConnectivity.disconnectFromWifi()
                WifiConnectivity.reconnectToActualNetwork()
            } catch (ex: UninitializedPropertyAccessException) {
                ex.printStackTrace()
            }

        } else {
            wifiManager.disconnect()
        }
    }


}
