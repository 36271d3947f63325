/*
 * Declares the contract the Wi-Fi login screen uses to submit credentials.
 */
package brinovex.com.prime.screens.wifilogin

import java.util.HashMap

interface IWifiLoginPresenter {
    fun setUpWifi(hashMap: HashMap<String, String>)
}
