/*
 * Reports whether a network is connected or connecting, either pushed to one shared listener on
 * each connectivity broadcast or polled through the companion.
 */
package brinovex.com.prime.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import brinovex.com.prime.utils.AppController

class ConnectivityReceiver : BroadcastReceiver() {
    override fun onReceive(
        context: Context?,
        intent: Intent?
    ) {
        // A null context makes cm null, so the cm!! below throws.
        cm = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?


        val activeNetwork: NetworkInfo? = cm!!.activeNetworkInfo
        val isConnected: Boolean = activeNetwork != null && activeNetwork.isConnectedOrConnecting
        connectivityReceiverListener?.onNetworkConnectionChanged(isConnected)
    }

    companion object {
        var cm: ConnectivityManager? = null
        /**
         * One static slot: assigning a listener replaces the previous one, and with none set the
         * broadcast result is dropped.
         */
        var connectivityReceiverListener: ConnectivityReceiverListener? = null


        /**
         * Renamed so the getter's JVM name does not clash with the isConnected() function below.
         */
        @get:JvmName("isConnectedNow")
        val isConnected: Boolean
            get() {
                // Fetches a fresh manager rather than reading cm, so it works before any broadcast
                // has arrived.
                val cm =
                    AppController.context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val activeNetwork = cm.activeNetworkInfo
                return activeNetwork != null && activeNetwork.isConnectedOrConnecting
            }

        fun isConnected(): Boolean = isConnected
    }

    interface ConnectivityReceiverListener {
        fun onNetworkConnectionChanged(isConnected: Boolean)
    }
}
