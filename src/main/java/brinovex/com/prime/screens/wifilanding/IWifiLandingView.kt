/*
 * Callbacks through which the presenter delivers a status result or a message.
 */
package brinovex.com.prime.screens.wifilanding

import brinovex.com.prime.models.BIDStatusRes

interface IWifiLandingView {
    fun showBidStatus(res: BIDStatusRes)
    fun showMsg(string: String?)
}
