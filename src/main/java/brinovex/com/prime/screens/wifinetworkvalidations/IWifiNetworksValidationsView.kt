/*
 * View callbacks that take a network list, a message string and the raw Wi-Fi restart response.
 */
package brinovex.com.prime.screens.wifinetworkvalidations

import okhttp3.ResponseBody

import brinovex.com.prime.models.WifiNetworksRes

interface IWifiNetworksValidationsView {
    fun getNetworksRes(res: WifiNetworksRes)
    fun showMsg(res:String)
    fun restartWifiRes(res:ResponseBody)

}
