/*
 * Feeds push messages straight into the messaging service and checks where each kind goes. A
 * message is a `RemoteMessage` built from string fields in a bundle. Marketing and reward payloads
 * are handed to their SDK helpers and post no notification. Ticket messages post a notification
 * whose content intent opens the ticket details with the message's fields as extras.
 */
package brinovex.com.prime.screens.fcm

import android.app.Notification
import android.app.NotificationManager
import android.os.Bundle
import com.google.firebase.messaging.RemoteMessage
import com.moengage.firebase.MoEFireBaseHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import theflyy.com.flyy.helpers.FlyyNotificationHandler

import brinovex.com.prime.screens.detailticketview.DetailTicketActivity

/** Push messages as the messaging service receives them. */
@RunWith(RobolectricTestRunner::class)
class PushMessagesJobsTest {
    /**
     * Created on first use, so each test gets the service only when it sends its first message.
     */
    private val service by lazy { Robolectric.setupService(MyFirebaseMessagingService::class.java) }
    /**
     * A getter, so each read fetches the shadow of the notification manager afresh.
     */
    private val notifications get() = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java))

    private fun message(vararg fields: Pair<String, String>) = RemoteMessage(Bundle().apply { fields.forEach { putString(it.first, it.second) } })

    @Test
    fun marketingAndRewardPayloadsGoToTheirServicesAndANewTokenIsPassedOn() {
        // `push_from` set to moengage routes the payload to the MoEngage helper.
        service.onMessageReceived(message("push_from" to "moengage", "gcm_title" to "Summer offer"))
        assertEquals("Summer offer", MoEFireBaseHelper.getInstance().payload!!["gcm_title"])
        // `notification_source` set to flyy_sdk routes the message to the Flyy handler, which
        // keeps the very same object.
        val reward = message("notification_source" to "flyy_sdk", "title" to "You won 50 points")
        service.onMessageReceived(reward)
        assertSame(reward, FlyyNotificationHandler.message)
        service.onNewToken("token-42")
        assertEquals("token-42", MoEFireBaseHelper.getInstance().token)
        // None of these three calls may post a notification.
        assertEquals(0, notifications.size())
    }

    @Test
    fun aTicketMessageShowsANotificationThatOpensTheTicket() {
        service.onMessageReceived(message("gcm.n.e" to "1", "gcm.n.title" to "Technician assigned",
            "gcm.n.body" to "Ravi will visit tomorrow", "gcm.n.click_action" to "brinovex.com.prime.DetailView_Activity",
            "ticket_id" to "12", "issue_type" to "Leak", "show_feedback" to "true", "call_technician" to "9000000001"))
        // `single()` fails unless exactly one notification was posted.
        val shown = notifications.allNotifications.single()
        assertEquals("Technician assigned", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        val opens = shadowOf(shown.contentIntent).savedIntent
        assertEquals(DetailTicketActivity::class.java.name, opens.component!!.className)
        // Fields present in the message become string extras. show_tds was not sent, so it is
        // null.
        assertEquals(listOf("12", "Leak", "true", "9000000001", null), listOf("ticket_id", "issue_type", "show_feedback",
            "call_technician", "show_tds").map { opens.getStringExtra(it) })
        // The next ticket's message opens that ticket, with its own pop-up.
        service.onMessageReceived(message("gcm.n.e" to "1", "gcm.n.title" to "Visit slot", "gcm.n.body" to "Pick a new slot",
            "gcm.n.click_action" to "brinovex.com.prime.DetailView_Activity", "ticket_id" to "13", "show_update_popup" to "true"))
        // `single()` still holds, so the second message replaced the first notification.
        // show_feedback is null because nothing carries over from the earlier message.
        val next = shadowOf(notifications.allNotifications.single().contentIntent).savedIntent
        assertEquals(listOf("13", "true", null), listOf("ticket_id", "show_update_popup", "show_feedback").map { next.getStringExtra(it) })
    }
}
