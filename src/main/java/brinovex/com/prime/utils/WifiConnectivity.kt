/*
 * Requests a Wi-Fi network by SSID and WPA2 passphrase, binds the process to it once it is
 * available, and reports one success or failure through the caller's callback. The companion
 * object stores the ConnectivityManager and NetworkCallback from the latest connectToWiFi call.
 * reconnectToActualNetwork and disconnectFromWifi reuse those stored values, so before any connect
 * they just catch and print the uninitialized-property exception. A ten-second main-thread timer
 * fails the request if the device sits on a different Wi-Fi network.
 */
package brinovex.com.prime.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.wifi.WifiManager
import android.net.wifi.WifiNetworkSpecifier
import android.os.Handler
import android.os.Looper
import kotlin.UninitializedPropertyAccessException

class WifiConnectivity() {

    companion object {

        /**
         * Both fields are overwritten by every connectToWiFi call, so the other methods always act
         * on the newest request.
         */
        lateinit var connectivityManager: ConnectivityManager
        lateinit var networkCallback: ConnectivityManager.NetworkCallback

        fun connectToWiFi(
            mContext: Context,
            ssid: String,
            pin: String,
            callback: (Boolean) -> Unit
        ) {
            connectivityManager =
                mContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

            val networkSpecifier = WifiNetworkSpecifier.Builder()
                .setSsid(ssid)
                .setWpa2Passphrase(pin)
                .build()

            val networkRequest = NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .setNetworkSpecifier(networkSpecifier)
                .build()

            // Shared by the callback object and the timeout runnable, so the user callback fires
            // at most once per call, whichever event comes first.
            var isCallbackInvoked = false

            networkCallback = object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    super.onAvailable(network)
                    // Routes this process's traffic over the requested network before success is
                    // reported.
                    connectivityManager.bindProcessToNetwork(network)

                    // Check if callback has already been invoked
                    if (!isCallbackInvoked) {
                        isCallbackInvoked = true
                        callback(true)
                    }
                }

                override fun onUnavailable() {
                    super.onUnavailable()

                    // Check if callback has already been invoked
                    if (!isCallbackInvoked) {
                        isCallbackInvoked = true
                        callback(false)
                    }
                }

                // A loss after success is not reported again, because the flag is already set.
                override fun onLost(network: Network) {
                    super.onLost(network)

                    // Check if callback has already been invoked
                    if (!isCallbackInvoked) {
                        isCallbackInvoked = true
                        callback(false)
                    }
                }
            }

            connectivityManager.requestNetwork(networkRequest, networkCallback)

            val handler = Handler(Looper.getMainLooper())

            // After the timeout, fail if the device is on a different WiFi network
            val timeoutTask = Runnable {
                val name = checkConnectedWifiSSID(mContext)
                name?.let {
                    // A null SSID (Wi-Fi off or not associated) skips this check. For example,
                    // requesting "Cam" while connected to "Home" reports false, but being on "Cam"
                    // without a report yet does nothing.
                    if (ssid != it && !isCallbackInvoked) {
                        isCallbackInvoked = true
                        connectivityManager.unregisterNetworkCallback(networkCallback)
                        callback(false)
                    }
                }
            }
            // Delay is 10000 ms.
            handler.postDelayed(timeoutTask, 10000)

        }


        fun reconnectToActualNetwork() {
            val networkRequest = NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build()


            try {
                // Registers the stored callback object against any internet-capable network, so
                // its onAvailable binds the process to such a network. The user callback runs only
                // if the earlier request never reported.
                connectivityManager.registerNetworkCallback(networkRequest, networkCallback)
            } catch (e: UninitializedPropertyAccessException) {
                e.printStackTrace()
            }

        }

        fun disconnectFromWifi() {
            try {
                // Ends whichever request or listener currently holds the stored callback.
                connectivityManager.unregisterNetworkCallback(networkCallback)
            } catch (e: UninitializedPropertyAccessException) {
                e.printStackTrace()
            }
        }


        /**
         * Returns the SSID with its surrounding quotes removed, for example "\"Cam\"" becomes Cam.
         * Returns null when Wi-Fi is disabled or the networkId is -1.
         */
        fun checkConnectedWifiSSID(context: Context): String? {
            val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager

            // Check if WiFi is enabled
            if (wifiManager.isWifiEnabled) {
                val connectionInfo = wifiManager.connectionInfo

                // Check if the device is connected to a WiFi network
                if (connectionInfo != null && connectionInfo.networkId != -1) {
                    // Return the SSID of the connected WiFi network
                    return connectionInfo.ssid.removeSurrounding("\"")
                }
            }

            // Return null if not connected to a WiFi network or WiFi is not enabled
            return null
        }

    }
}
