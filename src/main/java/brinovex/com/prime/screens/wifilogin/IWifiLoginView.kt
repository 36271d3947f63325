/*
 * Declares the callbacks the presenter uses to return the setup response or an error.
 */
package brinovex.com.prime.screens.wifilogin

import okhttp3.ResponseBody

interface IWifiLoginView {
    fun getWifiRes(body: ResponseBody)
    fun showMsg(res :String)
}
