/*
 * Dismiss callback for WifiInfoBottomSheetFragment that takes no action when the sheet closes.
 */
package brinovex.com.prime.screens.dashboard

import brinovex.com.prime.screens.purifierdetails.WifiInfoBottomSheetFragment

class WifiInfoDismissListener : WifiInfoBottomSheetFragment.OnDismissListener {
    override fun onDismiss(myDialogFragment: WifiInfoBottomSheetFragment) {
        // Nothing to do on dismiss.
    }
}
