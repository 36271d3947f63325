/*
 * Requests for the connectivity sheet: bot status check, and purifier details by device code.
 */
package brinovex.com.prime.screens.lastnetworkconnectivity

import brinovex.com.prime.models.input.BIDStatusIp

interface IWifiLastNetworkConnectivityPresenter {
    fun getBidStatus(bidStatusIp : BIDStatusIp)
    fun getPurifierDetails(deviceCode : String)
}
