/*
 * Receives Firebase push messages and tokens and routes them. onMessageReceived stores the message
 * data in the data field and builds a local notification when the message carries a notification
 * payload. It also forwards the data to the MoEngage or Flyy SDK when the data matches their
 * markers. These checks are independent, so one message can reach more than one handler.
 * sendNotification reads data to pick the activity the notification opens, and new tokens are
 * passed to MoEngage.
 */
package brinovex.com.prime.screens.fcm

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.util.Log

import androidx.core.app.NotificationCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.moengage.firebase.MoEFireBaseHelper
import com.moengage.pushbase.MoEPushHelper

import theflyy.com.flyy.helpers.FlyyNotificationHandler

import brinovex.com.prime.R
import brinovex.com.prime.screens.dashboard.DashBoardActivity
import brinovex.com.prime.screens.detailticketview.DetailTicketActivity

class MyFirebaseMessagingService : FirebaseMessagingService() {
    /**
     * Holds the latest message's data map. sendNotification reads it, so it must be set before
     * that call.
     */
    var data: Map<String, String>? = null
    var message: String? = null
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.from)
        // Set first so that sendNotification, called just below, sees this message's data rather
        // than the previous one's.
        data = remoteMessage.getData()
// Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification()?.getBody())
            sendNotification(remoteMessage.getNotification()?.title, remoteMessage.getNotification()?.body,
                remoteMessage.getNotification()?.clickAction)
        }
        // MoEngage decides from the data map whether the push is its own, and only then does the
        // payload go to its helper.
        if (MoEPushHelper.getInstance().isFromMoEngagePlatform(remoteMessage.getData())) {
            MoEFireBaseHelper.getInstance().passPushPayload(applicationContext, remoteMessage.getData())
        }
        // The match is case-sensitive: only a notification_source of exactly "flyy_sdk" is handed
        // to FlyyNotificationHandler, with both extra arguments null.
        if (data!!.containsKey("notification_source") && data!!["notification_source"].equals("flyy_sdk", ignoreCase = false)) {
            FlyyNotificationHandler.handleNotification(applicationContext, remoteMessage, null, null)
        }
    }

    override fun onNewToken(token: String) {
        Log.d(TAG, "Refreshed token: $token")
        // Each refreshed token is logged and forwarded at once; nothing is stored here.
        sendRegistrationToServer(token)
    }

    /**
     * Persist token to third-party servers.
     *
     * @param token The new token.
     */
    private fun sendRegistrationToServer(token: String) {
        Log.d("Token", token)
        MoEFireBaseHelper.getInstance().passPushToken(applicationContext, token)
    }
    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    private fun sendNotification(title: String?, messageBody: String?, clickAction: String?) {
        val intent: Intent
        // Only this exact click action opens the ticket screen, and any other value, including
        // null, falls through to the dashboard. An empty data map opens the ticket screen with no
        // extras.
        if (clickAction.equals("brinovex.com.prime.DetailView_Activity")) {
            intent = Intent(this, DetailTicketActivity::class.java)
            if (!data!!.isEmpty() && data != null) {
                val ticketId = data!!["ticket_id"]
                val issueType = data!!["issue_type"]
                val showAddNotePopup = data!!["show_add_note"]
                val showUpdatePopup = data!!["show_update_popup"]
                val showFeedbackPopup = data!!["show_feedback"]
                val showTdsPopup = data!!["show_tds"]
                val callTechnician = data!!["call_technician"]
                // ticket_id is required for this click action, and a data map without it throws
                // here. The other extras may be null.
                intent.putExtra("ticket_id", ticketId!!)
                intent.putExtra("issue_type", issueType)
                intent.putExtra("show_add_note", showAddNotePopup)
                intent.putExtra("show_update_popup", showUpdatePopup)
                intent.putExtra("show_feedback", showFeedbackPopup)
                intent.putExtra("show_tds", showTdsPopup)
                intent.putExtra("call_technician", callTechnician)
            }
        } else {
            intent = Intent(this, DashBoardActivity::class.java)
        }
        // FLAG_UPDATE_CURRENT puts this message's extras into the PendingIntent, so the shown
        // notification opens the ticket and pop-up it announces.
        val pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE)
        val channelId = getString(R.string.default_notification_channel_id)
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notificationBuilder = NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.ic_home_menu)
                .setContentTitle(title)
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setStyle(NotificationCompat.BigTextStyle())
                .setGroup("brinovex.com.prime")
                .setSound(defaultSoundUri)
                .setColor(getColor(R.color.colorBlue))
                .setContentIntent(pendingIntent)
        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
// Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not change its importance, so
            // IMPORTANCE_HIGH takes effect only when the channel is first made.
            val channel = NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_HIGH)
            notificationManager.createNotificationChannel(channel)
        }
        // Every notification from this method uses id 0, so a new message replaces the one still
        // shown instead of adding another.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build())
    }

    companion object {
        private const val TAG = "MyFirebaseMsgService"
    }
}
