/*
 * Requests the connection-check screen can make: the status check, and the purifier details lookup
 * by device code.
 */
package brinovex.com.prime.screens.wificooncheck

import brinovex.com.prime.models.input.BIDStatusIp

interface IWifiConCheckPresenter {
    fun getBidStatus(bidStatusIp: BIDStatusIp)
    fun getPurifierDetails(deviceCode: String)
}
