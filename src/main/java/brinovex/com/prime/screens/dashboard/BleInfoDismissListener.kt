/*
 * Dismiss callback for BLEInfoBottomSheetFragment that takes no action when the sheet closes.
 */
package brinovex.com.prime.screens.dashboard

import brinovex.com.prime.screens.purifierdetails.BLEInfoBottomSheetFragment

class BleInfoDismissListener : BLEInfoBottomSheetFragment.OnDismissListener {
    override  fun onDismiss(myDialogFragment: BLEInfoBottomSheetFragment) {
        // Nothing to do on dismiss.
    }
}
