/*
 * Offers two ways to connect, a Wi-Fi router or a phone hotspot, and opens
 * WifiNetworkValidationsActivity with the choice passed as the "source" extra ("Wi-Fi" or
 * "HotSpot"). Each choice is tracked as an event before the Wi-Fi adapter is checked; when Wi-Fi
 * is off, only a toast is shown.
 */
package brinovex.com.prime.screens

import android.content.Intent
import android.net.wifi.WifiManager
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout

import brinovex.com.prime.R
import brinovex.com.prime.eventTracking.EventTracker
import brinovex.com.prime.screens.base.BaseActivity
import brinovex.com.prime.screens.wifinetworkvalidations.WifiNetworkValidationsActivity
import brinovex.com.prime.utils.toast

class NavigationForConnectivityActivity : BaseActivity(), View.OnClickListener {
    private var eventTracker: EventTracker? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        layoutInflater.inflate(R.layout.activity_navigation_for_connectivity, findViewById<LinearLayout>(R.id.fragment_layout))
        init()
        // eventTracker is set after init, but only the click handlers read it, and they run after
        // onCreate returns.
        eventTracker = EventTracker.instance
    }

    private fun init() {
        showBack()
        title = "DrinkPrime"
        val rl_hotspot = findViewById<RelativeLayout>(R.id.rl_hotspot)
        rl_hotspot.setOnClickListener(this)
        val rl_wifi = findViewById<RelativeLayout>(R.id.rl_wifi)
        rl_wifi.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // Clicks are only registered on the two rows in init, so ids other than these fall through
        // without action.
        when (v!!.id) {
            R.id.rl_wifi -> {
                eventTracker?.trackEvent("a_wifirouter_option_clicked")
                checkWiFiStatus("Wi-Fi")
            }
            R.id.rl_hotspot -> {
                eventTracker?.trackEvent("a_phonehotspot_option_clicked")
                checkWiFiStatus("HotSpot")
            }
        }
    }

    private fun checkWiFiStatus(source: String) {
        val wifiMgr = applicationContext.getSystemService(WIFI_SERVICE) as WifiManager
        if (wifiMgr.isWifiEnabled) { // Wi-Fi adapter is ON
            val intent = Intent(this@NavigationForConnectivityActivity, WifiNetworkValidationsActivity::class.java)
            intent.putExtra("source", source)
            startActivity(intent)
        } else {
            toast("Please turn On Wi-Fi to proceed")
        }
    }

    /**
     * Any menu item, including the back arrow shown by showBack, finishes the activity and is
     * reported as handled.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        super.onOptionsItemSelected(item)
        finish()
        return true
    }
}
