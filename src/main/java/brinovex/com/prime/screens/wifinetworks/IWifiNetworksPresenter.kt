/*
 * Declares the two requests a Wi-Fi network screen presenter must handle.
 */
package brinovex.com.prime.screens.wifinetworks

interface IWifiNetworksPresenter {
    fun getWifiNetworks()
    fun restartWifi()
}
