/*
 * Actions a presenter offers: loading Wi-Fi networks and restarting Wi-Fi.
 */
package brinovex.com.prime.screens.wifinetworkvalidations

interface IWifiNetworksValidationsPresenter {
    fun getWifiNetworks()
    fun restartWifi()
}
