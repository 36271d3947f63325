/*
 * Contract for requesting a purifier status check from the Wi-Fi landing screen.
 */
package brinovex.com.prime.screens.wifilanding

import brinovex.com.prime.models.input.BIDStatusIp

interface IWifiLandingPresenter {
    fun getBidStatus(bidStatusIp: BIDStatusIp)
}
