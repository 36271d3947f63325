/*
 * Shows a bottom sheet that explains connectivity and offers a way to reconnect. onViewCreated
 * sets up the event tracker and wires the two controls. The OK button logs a click event with page
 * "reconnect", opens the reconnect navigation screen and finishes the host activity. The close
 * icon only dismisses the sheet and leaves the host running. Each dismissal is passed to the
 * listener the host set.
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

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import brinovex.com.prime.R
import brinovex.com.prime.eventTracking.EventTracker
import brinovex.com.prime.screens.NavigationForConnectivityActivity

class ConnectivityInfoBottomSheetFragment : BottomSheetDialogFragment(), View.OnClickListener {

    lateinit var mContext : Context
    /**
     * Set by the host and called on every dismissal, including the one from the close icon.
     */
    private var onDismissListener: OnDismissListener? = null
    private var eventTracker: EventTracker? = null
    var mView : View? = null

    fun setDismissListener(dismissListener: OnDismissListener) {
        onDismissListener = dismissListener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        mView=inflater.inflate(R.layout.layout_connectivity_info_bottom_sheet,container,false)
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

        // initialize runs before getInstance each time the view is created.
        EventTracker.initialize(requireContext().applicationContext)
        eventTracker = EventTracker.getInstance()

        view.findViewById<AppCompatImageView>(R.id.iv_close).setOnClickListener(this)
        // Logs the click before leaving, then finishes the host so back does not return to it.
        view.findViewById<AppCompatButton>(R.id.btnOk).setOnClickListener {
            val properties = mapOf<String,Any>(
                "page" to "reconnect"
            )
            eventTracker?.trackEvent("a_changewifisettings_clicked", properties)
            startActivity(Intent(mContext, NavigationForConnectivityActivity :: class.java))
            requireActivity().finish()
        }
    }


    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismissListener?.onDismiss(this)
    }

    interface OnDismissListener {
        fun onDismiss(myDialogFragment: ConnectivityInfoBottomSheetFragment)
    }

    override fun onClick(view: View?) {
        when(view!!.id) {
            R.id.iv_close -> {
                // Closes only the sheet; the host activity stays open.
                dismiss()
            }
        }
    }
}
