/*
 * Guides the user through reconnecting the purifier to a network. onCreate puts its layout into
 * the base activity's container, hides the base toolbar, app bar and bottom navigation, builds the
 * presenter with this activity as its view, and requests the purifier details for the stored
 * machine ID; the result comes back through showPurifierDetailsRes or showMsg. The user picks
 * Wi-Fi router or hotspot. The first tap on the confirm button lists three steps for that choice,
 * and later taps open the connectivity check sheet. The button's own label records which of the
 * two phases the screen is in.
 */
package brinovex.com.prime.screens.lastnetworkconnectivity

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.material.bottomnavigation.BottomNavigationView

import kotlinx.android.synthetic.main.activity_wifi_last_network_connectivity.*

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale

import brinovex.com.prime.R
import brinovex.com.prime.customviews.MultiStateView
import brinovex.com.prime.eventTracking.EventTracker
import brinovex.com.prime.models.BIDStatusRes
import brinovex.com.prime.models.CustomerAppMyPlansRes
import brinovex.com.prime.models.input.Steps
import brinovex.com.prime.screens.SessionManager
import brinovex.com.prime.screens.base.BaseActivity
import brinovex.com.prime.screens.detailticketview.Orientation
import brinovex.com.prime.screens.detailticketview.TimeLineAttributes
import brinovex.com.prime.screens.rewardzone.RewardZoneAdapter
import brinovex.com.prime.utils.CommonUtils
import brinovex.com.prime.utils.dpToPx
import brinovex.com.prime.utils.getColorCompat
import brinovex.com.prime.utils.toast

class WifiLastNetworkConnectivityActivity : BaseActivity(), IWifiLastNetworkConnectivityView {

    private lateinit var presenter: IWifiLastNetworkConnectivityPresenter
    lateinit var session: SessionManager
    lateinit var progress: Dialog
    lateinit var mContext: Context
    private lateinit var mAttributes: TimeLineAttributes
    lateinit var steps: ArrayList<Steps>
    private var eventTracker: EventTracker? = null

    var connectivityCheckBottomSheet: ConnectivityCheckBottomSheetFragment? = null
    var connectivityInfoBottomSheet: ConnectivityInfoBottomSheetFragment? = null
    private var from: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is inflated with fragment_layout as its root, so it is added to that
        // container and not set as the whole content view.
        layoutInflater.inflate(
            R.layout.activity_wifi_last_network_connectivity,
            findViewById<LinearLayout>(R.id.fragment_layout)
        )
        // The !! calls throw if the base layout lacks these views.
        toolbar!!.visibility = View.GONE
        appbar!!.visibility = View.GONE
        findViewById<BottomNavigationView>(R.id.bottom_navigation)!!.visibility = View.GONE
        presenter = WifiLastNetworkConnectivityPresenter(this)
        session = SessionManager(this)
        // This dialog is only dismissed here in showMsg.
        progress = CommonUtils.customProgressDialog(this, "Please wait...trying to connect to your purifier...")
        this.mContext = this

        // initialize runs before getInstance, so the tracker exists when it is fetched.
        EventTracker.initialize(this.applicationContext)
        eventTracker = EventTracker.getInstance()
        // This must stay after session is assigned above, because getPurifierDetails reads the
        // machine ID from it.
        getPurifierDetails()
        initListeners()
        eventTracker?.trackEvent("a_reconnectpage_loaded")
    }

    private fun initListeners() {
        iv_back.setOnClickListener {
            finish()
        }
        // The two options exclude each other: selecting one unchecks and unhighlights the other
        // before the button state is refreshed.
        ll_wifi_router.setOnClickListener {
            ll_wifi_router.setBackgroundResource(R.drawable.bg_wifi_hotspot_selected)
            ll_hotspot.setBackgroundResource(R.drawable.bg_wifi_hotspot_default)
            checkBoxWifi.isChecked = true
            checkBoxHotspot.isChecked = false
            updateButtonState()
        }
        ll_hotspot.setOnClickListener {
            ll_wifi_router.setBackgroundResource(R.drawable.bg_wifi_hotspot_default)
            ll_hotspot.setBackgroundResource(R.drawable.bg_wifi_hotspot_selected)
            checkBoxWifi.isChecked = false
            checkBoxHotspot.isChecked = true
            updateButtonState()
        }
        btn_confirm.setOnClickListener {

            tvPrompt.visibility = View.GONE
            ll_wifi_hotspot.visibility = View.GONE
            rv_steps.visibility = View.VISIBLE

            // The label is the phase flag. While it reads exactly "Confirm", a tap shows the steps
            // and changes the label, so every later tap opens the check sheet. Editing either
            // string literal breaks this switch.
            if (btn_confirm.text == "Confirm") {
                // Any state where Wi-Fi is not checked is treated as the hotspot flow.
                if (checkBoxWifi.isChecked) {
                    showStepsForWifiOrHotSpotFlow("WIFI")
                    eventTracker?.trackEvent("a_reconnect_wifi_clicked")
                } else {
                    eventTracker?.trackEvent("a_reconnect_hotspot_clicked")
                    showStepsForWifiOrHotSpotFlow("HOTSPOT")
                }
                btn_confirm.text = "Confirm if all steps completed"
            } else {
                // This branch reads the checkbox again at the second tap, so the tracked event
                // follows the current selection.
                if (checkBoxWifi.isChecked) {
                    eventTracker?.trackEvent("a_reconnect_purifierrestartconfirm_clicked")
                } else {
                    eventTracker?.trackEvent("a_reconnect_hotspotenabledconfirm_clicked")
                }

                showConnectivityCheckBottomSheet()
            }
        }
        btn_configure.setOnClickListener {
            showConnectivityInfoBottomSheet()
        }
    }

    /**
     * The button is enabled once either option is checked. Only the background changes between the
     * two states, because the text colour is white in both.
     */
    private fun updateButtonState() {
        val isChecked = checkBoxWifi.isChecked || checkBoxHotspot.isChecked
        btn_confirm.isEnabled = isChecked
        if (isChecked) {
            btn_confirm.setBackgroundResource(R.drawable.bg_round_blue)
            btn_confirm.setTextColor(ContextCompat.getColor(mContext, R.color.colorWhite))
        } else {
            btn_confirm.setBackgroundResource(R.drawable.bg_round_dark_grey)
            btn_confirm.setTextColor(ContextCompat.getColor(mContext, R.color.colorWhite))
        }
    }

    private fun getPurifierDetails() {
        multistateview.viewState = MultiStateView.VIEW_STATE_LOADING
        // The !! throws when the session holds no machine ID.
        val machineId = session.getMachineID()!!
        presenter.getPurifierDetails(machineId)
    }

    /**
     * The content state is shown even when the call failed. The labels change only on success with
     * a non-null sync time; otherwise they keep their layout text.
     */
    override fun showPurifierDetailsRes(res: CustomerAppMyPlansRes) {
        multistateview.viewState = MultiStateView.VIEW_STATE_CONTENT
        if (res.success) {
            val lastSyncDateTime = res.body.lastSyncDateTime
            if (lastSyncDateTime != null) {
                val date = lastSyncDate(lastSyncDateTime)
                tvConnectedOn.text = "Connected on : $date"
                tvWifiNetwork.text = res.body.lastNetwork.toString()
            }
        }
    }

    /**
     * The input pattern needs milliseconds and the literal text +00:00, so timestamps with any
     * other suffix fail to parse. The output shows the day, the full month name and a two-digit
     * year, with month names in the device locale.
     */
    private fun lastSyncDate(lastSyncDateTime: String): String {
        val inputFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS+00:00", Locale.getDefault())
        val outputFormat = SimpleDateFormat("dd MMMM yy", Locale.getDefault())
        val date: Date
        return try {
            date = inputFormat.parse(lastSyncDateTime)!!
            outputFormat.format(date)
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    override fun showMsg(s: String?) {
        // The screen leaves its waiting state as it does for any result; a message is shown when
        // there is one.
        progress.dismiss()
        multistateview.viewState = MultiStateView.VIEW_STATE_CONTENT
        s?.let { toast(it) }
    }

    /**
     * Each call builds new timeline attributes, a new layout manager, a new steps list and a new
     * adapter, replacing whatever was there.
     */
    private fun showStepsForWifiOrHotSpotFlow(type: String) {
        mAttributes = TimeLineAttributes(
            10F.dpToPx().toFloat(),
            getColorCompat(R.color.color_blue),
            false,
            0F.dpToPx(),
            0F.dpToPx(),
            0F.dpToPx(),
            0F.dpToPx(),
            0F.dpToPx(),
            0.5F.dpToPx(),
            getColorCompat(R.color.color_blue),
            getColorCompat(R.color.color_blue),
            0,
            2F.dpToPx(),
            0F.dpToPx()
        )
        mAttributes.setOrientation(Orientation.VERTICAL)

        rv_steps.layoutManager = LinearLayoutManager(this)
        rv_steps.setHasFixedSize(true)
        rv_steps.isFocusable = false

        steps = ArrayList()
        // Any type other than "WIFI" gets the hotspot steps.
        if (type == "WIFI") {
            steps.add(Steps("Step 1", "Turn off your purifier"))
            steps.add(Steps("Step 2", "Wait for 15 seconds"))
            steps.add(Steps("Step 3", "Turn on your purifier again"))
        } else {
            steps.add(Steps("Step 1", "Turn on your mobile hotspot"))
            steps.add(Steps("Step 2", "Stay near the purifier"))
            steps.add(Steps("Step 3", "Wait for 60 seconds to connect"))
        }
        // RewardZoneAdapter draws the steps as a vertical timeline using the attributes built
        // above.
        rv_steps.adapter = RewardZoneAdapter(mContext, steps, mAttributes)
    }

    /**
     * A new sheet is created on every call. The isValid guard skips it when the activity is
     * finishing or destroyed.
     */
    private fun showConnectivityCheckBottomSheet() {
        if (isValid(this)) {
            connectivityCheckBottomSheet = ConnectivityCheckBottomSheetFragment()
            // The dismiss listener is empty, so closing the sheet does not change this screen.
            connectivityCheckBottomSheet?.setDismissListener(object : ConnectivityCheckBottomSheetFragment.OnDismissListener {
                override fun onDismiss(myDialogFragment: ConnectivityCheckBottomSheetFragment) {
                }
            })

            // Because the sheet is not cancelable, back presses and outside taps do not close it.
            connectivityCheckBottomSheet?.isCancelable = false
            // The fragment has not been added yet, so its tag is still null when it is shown.
            connectivityCheckBottomSheet?.show(supportFragmentManager, connectivityCheckBottomSheet!!.tag)
        }
    }

    /**
     * Same pattern as the check sheet, but for the configuration info sheet opened by
     * btn_configure.
     */
    private fun showConnectivityInfoBottomSheet() {
        if (isValid(this)) {
            connectivityInfoBottomSheet = ConnectivityInfoBottomSheetFragment()
            connectivityInfoBottomSheet?.setDismissListener(object : ConnectivityInfoBottomSheetFragment.OnDismissListener {
                override fun onDismiss(myDialogFragment: ConnectivityInfoBottomSheetFragment) {
                }
            })

            connectivityInfoBottomSheet?.isCancelable = false
            connectivityInfoBottomSheet?.show(supportFragmentManager, connectivityInfoBottomSheet!!.tag)
        }
    }

    /**
     * This returns true only while the activity is neither finishing nor destroyed.
     */
    private fun isValid(context: Activity): Boolean {
        return !context.isFinishing && !context.isDestroyed
    }

    /**
     * Every menu item, including the home arrow, closes the screen.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        super.onOptionsItemSelected(item)
        finish()
        return true
    }

    /**
     * This view callback is required by the interface but unused on this screen.
     */
    override fun showBidStatus(res: BIDStatusRes) {
        // Do nothing
    }
}
