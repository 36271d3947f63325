/*
 * Receives presenter results: a parsed network list, a raw restart reply, or message text.
 */
package brinovex.com.prime.screens.wifinetworks

import okhttp3.ResponseBody

import brinovex.com.prime.models.WifiNetworksRes

interface IWifiNetworksView {
    fun getNetworksRes(res: WifiNetworksRes)
    fun restartWifiRes(res: ResponseBody)
    fun showMsg(res: String)
}
