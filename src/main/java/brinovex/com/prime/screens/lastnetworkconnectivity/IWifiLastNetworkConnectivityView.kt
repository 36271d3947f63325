/*
 * Callbacks the connectivity sheet receives: bot status, purifier details, and messages when a
 * call fails.
 */
package brinovex.com.prime.screens.lastnetworkconnectivity

import brinovex.com.prime.models.BIDStatusRes
import brinovex.com.prime.models.CustomerAppMyPlansRes

interface IWifiLastNetworkConnectivityView {
    fun showMsg(string: String?)
    fun showBidStatus(res: BIDStatusRes)
    fun showPurifierDetailsRes(res: CustomerAppMyPlansRes)
}
