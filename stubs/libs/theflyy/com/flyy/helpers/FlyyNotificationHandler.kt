// Stand-in for the Flyy SDK's FlyyNotificationHandler (not served by the registries here): only
// the member this app calls; it keeps the last message it was handed. The app passes null for the
// last two arguments, so their types are not visible from it.
package theflyy.com.flyy.helpers

import android.content.Context
import com.google.firebase.messaging.RemoteMessage

object FlyyNotificationHandler {
    var message: RemoteMessage? = null

    @JvmStatic
    fun handleNotification(context: Context, remoteMessage: RemoteMessage, extra1: Any?, extra2: Any?) {
        message = remoteMessage
    }
}
