/*
 * Shows a bottom sheet that checks whether the purifier's bot is connected, shows the result and
 * logs it. onViewCreated sets up the session, presenter and event tracker, then starts the check
 * with the bot ID and connectivity value from the session. showBidStatus hides the loading view
 * and shows either a connected state or a retry button. On either branch it then asks for purifier
 * details by machine ID, so showPurifierDetailsRes can log an event built from deviceConnected.
 * Errors reach showMsg. Closing the sheet also finishes the host activity.
 */
package brinovex.com.prime.screens.lastnetworkconnectivity

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import brinovex.com.prime.R
import brinovex.com.prime.eventTracking.EventTracker
import brinovex.com.prime.models.BIDStatusRes
import brinovex.com.prime.models.CustomerAppMyPlansRes
import brinovex.com.prime.models.input.BIDStatusIp
import brinovex.com.prime.screens.SessionManager
import brinovex.com.prime.screens.dashboard.DashBoardActivity

class ConnectivityCheckBottomSheetFragment() : BottomSheetDialogFragment(), View.OnClickListener, IWifiLastNetworkConnectivityView {

    lateinit var mContext : Context
    /**
     * Set by the host through setDismissListener and told of every dismissal, whatever caused it.
     */
    private var onDismissListener: OnDismissListener? = null
    private var presenter : IWifiLastNetworkConnectivityPresenter? = null
    private var eventTracker: EventTracker? = null
    var mView : View? = null
    lateinit var sessionManager: SessionManager
    /**
     * Written by showBidStatus before the details request is sent, and read by
     * showPurifierDetailsRes to choose the event properties.
     */
    private var deviceConnected = false

    fun setDismissListener(dismissListener: OnDismissListener) {
        onDismissListener = dismissListener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // The methods below use the fragment's own view instead of mView.
        mView=inflater.inflate(R.layout.layout_connectivity_check_bottom_sheet,container,false)
        return mView
    }
    override fun getTheme(): Int {
        return R.style.BottomSheetDialogTheme
    }
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val d: Dialog = super.onCreateDialog(savedInstanceState)

        val window = d.window
        // A transparent window lets the layout's own background give the sheet its look.
        window?.setBackgroundDrawableResource(android.R.color.transparent)

        return d
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mContext = requireContext()
        sessionManager = SessionManager(mContext)
        presenter = WifiLastNetworkConnectivityPresenter(this)

        view.findViewById<AppCompatImageView>(R.id.iv_close).setOnClickListener(this)

        // initialize runs before getInstance each time the view is created, using the application
        // context.
        EventTracker.initialize(requireContext().applicationContext)
        eventTracker = EventTracker.getInstance()

        // The check starts last, once the session and presenter exist.
        getWifiBotStatus()
    }


    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismissListener?.onDismiss(this)
    }

    interface OnDismissListener {
        fun onDismiss(myDialogFragment: ConnectivityCheckBottomSheetFragment)
    }

    override fun onClick(view: View?) {
        when(view!!.id) {
            R.id.iv_close -> {
                dismiss()
                // Unlike the info sheet, closing here also ends the host activity.
                requireActivity().finish()
            }
        }
    }

    private fun getWifiBotStatus() {
        // The bot ID and connectivity value must already be in the session.
        presenter!!.getBidStatus(BIDStatusIp( sessionManager.botID!!, sessionManager.connectivity!! ))
    }

    override fun showBidStatus(res: BIDStatusRes) {
        // A sheet closed before the answer came has no view left to show it.
        if (view == null) return
        view!!.findViewById<LinearLayout>(R.id.ll_loading_view).visibility = View.GONE
        // A failed check shows the connectivity view as the layout defines it, with the button set
        // to retry.
        if(!res.success)
        {
            view!!.findViewById<LinearLayout>(R.id.ll_connectivity_view).visibility = View.VISIBLE

            deviceConnected = false
            setRetry(view!!)
        }
        else
        {
            view!!.findViewById<LinearLayout>(R.id.ll_connectivity_view).visibility = View.VISIBLE
            view!!.findViewById<AppCompatImageView>(R.id.ivConnectivityStatus).setImageResource(
                R.drawable.ic_check_mark
            )
            // Success swaps the icon, text and colour, and turns the button into a link to the
            // dashboard that also finishes the host.
            view!!.findViewById<AppCompatTextView>(R.id.tvConnectivityStatus).text = " Purifier successfully connected"

            view!!.findViewById<AppCompatTextView>(R.id.tvConnectivityStatus).setTextColor(
                ContextCompat.getColor(
                    mContext,
                    R.color.appReferGreenTextColor
                )
            )

            deviceConnected = true
            view!!.findViewById<AppCompatButton>(R.id.btnConfirm).text = "Go to home"
            view!!.findViewById<AppCompatButton>(R.id.btnConfirm).setOnClickListener {
                startActivity(Intent(mContext, DashBoardActivity :: class.java))
                requireActivity().finish()
            }
        }

        // Requested after both outcomes, so the connection event is logged whether or not the
        // device is connected.
        presenter!!.getPurifierDetails(sessionManager.machineID!!)
    }

    override fun showPurifierDetailsRes(res: CustomerAppMyPlansRes) {
        if(res.success) {

            val lastSyncDateTime = res.body.lastSyncDateTime
            val lastNetwork = res.body.lastNetwork

            // For example, connected with no last network gives device_connected true and
            // wifi_ssid "null"; not connected gives device_connected false and the last sync time
            // as text under wifi_ssid_last_connected.
            val properties = if(deviceConnected)
                mapOf<String,Any>(
                    "device_connected" to true,
                    "wifi_ssid" to (lastNetwork ?: "null")
                )
            else
                mapOf<String,Any>(
                    "device_connected" to false,
                    "wifi_ssid_last_connected" to "${lastSyncDateTime ?: "null"}"
                )

            // An unsuccessful details response logs nothing.
            eventTracker?.trackEvent("a_connection_checked", properties)
        }
    }

    /**
     * A failed check ends on the retry view, as a purifier not connected does; a failed details
     * call, made after the check, changes nothing.
     */
    override fun showMsg(string: String?) {
        val view = view ?: return
        // The loading view is visible only while a status check is pending, which is how the two
        // failures are told apart.
        if (view.findViewById<LinearLayout>(R.id.ll_loading_view).visibility != View.VISIBLE) return
        view.findViewById<LinearLayout>(R.id.ll_loading_view).visibility = View.GONE
        view.findViewById<LinearLayout>(R.id.ll_connectivity_view).visibility = View.VISIBLE
        setRetry(view)
    }

    /**
     * Retry goes back to the loading view. The listener is replaced on each failure, so it never
     * stacks.
     */
    private fun setRetry(view: View) {
        view.findViewById<AppCompatButton>(R.id.btnConfirm).setOnClickListener {
            getWifiBotStatus()
            // Showing the loading view again lets a failure of the retried check pass the test in
            // showMsg.
            view.findViewById<LinearLayout>(R.id.ll_loading_view).visibility = View.VISIBLE
            view.findViewById<LinearLayout>(R.id.ll_connectivity_view).visibility = View.GONE
        }
    }
}
