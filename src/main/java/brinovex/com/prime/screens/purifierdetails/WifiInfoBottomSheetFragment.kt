package brinovex.com.prime.screens.purifierdetails

import android.content.DialogInterface

import brinovex.com.prime.R

/**
 * Explains the purifier's Wi-Fi connection.
 */
class WifiInfoBottomSheetFragment : InfoBottomSheetFragment(R.layout.layout_wifi_info_bottom_sheet) {

    private var onDismissListener: OnDismissListener? = null

    fun setDismissListener(dismissListener: OnDismissListener) {
        onDismissListener = dismissListener
    }

    /**
     * The listener is told on every dismissal.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismissListener?.onDismiss(this)
    }

    /**
     * Callers override either form; the one with the sheet calls the plain one unless overridden.
     */
    interface OnDismissListener {
        fun onDismiss() {}
        fun onDismiss(myDialogFragment: WifiInfoBottomSheetFragment) {
            onDismiss()
        }
    }
}
