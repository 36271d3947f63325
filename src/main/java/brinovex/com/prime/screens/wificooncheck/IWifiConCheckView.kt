/*
 * Callbacks by which the presenter reports to the screen: a message text that may be null, a
 * status reply, or a details reply.
 */
package brinovex.com.prime.screens.wificooncheck

import brinovex.com.prime.models.BIDStatusRes
import brinovex.com.prime.models.CustomerAppMyPlansRes

interface IWifiConCheckView {
    fun showMsg(string: String?)
    fun showBidStatus(res: BIDStatusRes)
    fun showPurifierDetailsRes(res: CustomerAppMyPlansRes)
}
