/*
 * Shows the Wi-Fi network names passed in through the launching intent as a list with dividers,
 * and hides the app bar, toolbar title and bottom navigation. Tapping a name opens the Wi-Fi login
 * screen for that name. The refresh icon drops the current Wi-Fi connection and restarts the
 * validation screen as a new task. The network list is read once in init and passed straight to
 * the adapter.
 */
package brinovex.com.prime.screens.wifinetworks

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomnavigation.BottomNavigationView

import java.util.Locale

import brinovex.com.prime.R
import brinovex.com.prime.common.Constants
import brinovex.com.prime.customviews.DecoratorView
import brinovex.com.prime.interfaces.IAdapterClickListener
import brinovex.com.prime.screens.SessionManager
import brinovex.com.prime.screens.base.BaseActivity
import brinovex.com.prime.screens.base.adapter.BaseRecAdapter
import brinovex.com.prime.screens.wifilogin.WifiLoginActivity
import brinovex.com.prime.screens.wifinetworkvalidations.WifiNetworkValidationsActivity
import brinovex.com.prime.utils.WifiConnectivity

class WifiNetworksActivity : BaseActivity(), IAdapterClickListener, View.OnClickListener {

    /*References*/
    lateinit var mContext: Context
    lateinit var wifiManager: WifiManager
    lateinit var progressDialog: Dialog
    lateinit var presenter: IWifiNetworksPresenter
    lateinit var session: SessionManager
    lateinit var adapterWifiNetworks: BaseRecAdapter

    /*Variables*/
    lateinit var networks: ArrayList<String>
    private var ssid: String? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflates this screen into the existing fragment_layout container instead of replacing
        // the content view; init must run after this so its findViewById lookups find the inflated
        // views.
        layoutInflater.inflate(R.layout.activity_wifi_networks, findViewById<LinearLayout>(R.id.fragment_layout))
        init()

    }

    private fun init() {
        mContext = this
        session = SessionManager(mContext)
        // Builds "DP_" plus the bot id upper-cased with Locale.ROOT so the device locale cannot
        // change the letters, e.g. bot id "ab12" gives "DP_AB12"; a null bot id appends the text
        // "null".
        ssid = StringBuilder().append("DP_").append(session.botID?.uppercase(Locale.ROOT)).toString()
        appbar?.visibility = View.GONE
        findViewById<AppCompatTextView>(R.id.menu_toolbar_title).visibility = View.GONE
        findViewById<BottomNavigationView>(R.id.bottom_navigation).visibility = View.GONE
        findViewById<AppCompatImageView>(R.id.iv_refresh).setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.iv_back).setOnClickListener(this)

        // Precondition: the launching intent carries a "networks" string-list extra; a missing key
        // throws at the !!, and missing extras leave networks unset so the call below fails when
        // it reads it.
        intent.extras?.let {
            networks = it.getStringArrayList("networks")!!
        }
        // Taken from the application context so the manager is not tied to this activity's
        // lifetime.
        wifiManager = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        getAvailableWifiNetworks(networks)

    }


    override fun onClick(v: View?) {
        // v!! throws on a null view; ids other than back and refresh are ignored.
        when (v!!.id) {

            R.id.iv_back -> finish()

            R.id.iv_refresh -> {
                // Drop the device connection and restart the validation flow
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    WifiConnectivity.disconnectFromWifi()
                } else {
                    wifiManager.disconnect()
                }
                val intent = Intent(mContext, WifiNetworkValidationsActivity::class.java)
                intent.putExtra("source", "Wi-Fi")
                // CLEAR_TASK together with NEW_TASK removes every activity in the current task, so
                // the validation screen becomes the only one and back cannot return here.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
                finish()
            }
        }
    }

    private fun getAvailableWifiNetworks(networks: ArrayList<String>) {
        val rvWifiNetworks = findViewById<RecyclerView>(R.id.rv_wifi_networks)
        rvWifiNetworks.layoutManager = LinearLayoutManager(this)
        // Passing this activity as the click listener routes row taps to adapterOnclick.
        adapterWifiNetworks = BaseRecAdapter(context!!, R.layout.item_wifi_networks, adapterClickListener = this)
        // The divider drawable must exist; the !! throws if it cannot be loaded.
        val itemDecorator = DecoratorView(ContextCompat.getDrawable(context!!, R.drawable.divider)!!)
        findViewById<RecyclerView>(R.id.rv_wifi_networks).addItemDecoration(itemDecorator)
        findViewById<RecyclerView>(R.id.rv_wifi_networks).adapter = adapterWifiNetworks
        // Fills the already attached adapter with the names from the intent.
        adapterWifiNetworks.addList(networks)
    }


    /**
     * Opens the login screen only for a String item tapped through a View with op
     * WIFI_NETWORK_NAME; other ops or item types do nothing. This activity stays on the back
     * stack, so pressing back returns to the list.
     */
    override fun adapterOnclick(itemData: Any, pos: Int, view: Any, op: String, date: Any) {
        if (itemData is String && view is View) {
            when (op) {
                Constants.WIFI_NETWORK_NAME -> {
                    val intent = Intent(mContext, WifiLoginActivity::class.java)
                    intent.putExtra("ssid", itemData.toString())
                    intent.putExtra("source", "Wi-Fi")
                    startActivity(intent)
                }
            }
        }
    }
}
