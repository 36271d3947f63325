/*
 * Checks the support hub activity with Robolectric for the customer LinkedCustomer provides: the
 * phone and mail rows and the intents they start, the rows that open other screens, and the
 * notification permission prompt. hub() launches the screen and returns only once the phone text
 * is filled and the stub has logged a notification permission request, so every check runs after
 * both loads. Before launch, the tests change the stub's supportPhone, its customer list and the
 * customer's notifications flag to steer what the screen receives.
 */
package brinovex.com.prime.screens.support

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

import brinovex.com.prime.R
import brinovex.com.prime.customviews.MultiStateView
import brinovex.com.prime.screens.LinkedCustomer

/** The support hub, from the bottom navigation. */
@RunWith(RobolectricTestRunner::class)
class SupportJobsTest : LinkedCustomer() {
    private fun hub() = Robolectric.buildActivity(SupportActivity::class.java).setup().get().also { screen ->
        until { screen.text(R.id.tv_phone).isNotEmpty() && stub.log.any { "/workforce/notification/permission" in it } }
    }

    @Test
    fun contactsRowsAndTheNotificationPrompt() {
        val screen = hub()
        assertEquals("012-3456-7890", screen.text(R.id.tv_phone))
        assertEquals("support@purifier.example", screen.text(R.id.tv_mail))
        // The dial URI keeps only the digits, without the dashes shown in the text.
        assertEquals("tel:01234567890", screen.tap(R.id.tv_phone)!!.dataString)
        val mail = screen.tap(R.id.tv_mail)!!
        assertEquals(Intent.ACTION_CHOOSER, mail.action)
        // Mail goes through a chooser; the address is the scheme-specific part of the data URI on
        // the inner intent.
        assertEquals("support@purifier.example", mail.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.data!!.schemeSpecificPart)
        for ((row, next) in listOf(R.id.rl_faqs to "FAQActivity", R.id.rl_my_issues to "TrackMyTicketsActivity",
                R.id.rl_report to "RaiseTicketActivity")) {
            assertTrue(screen.tap(row)!!.component!!.className.endsWith(next))
        }
        // Notifications are off for this customer: the prompt leads to the app's settings.
        var prompt: AlertDialog? = null
        // The prompt can appear only after the hub has loaded, so the test polls for the latest
        // alert dialog.
        until { prompt = ShadowAlertDialog.getLatestAlertDialog(); prompt != null }
        prompt!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(screen).nextStartedActivity.action)
        // After the settings screen starts, the hub finishes as well.
        assertTrue(screen.isFinishing)
    }

    @Test
    fun noPromptOnceNotificationsAreOn() {
        customer.notifications = true
        hub()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        // With notifications on, no popup request may be made either.
        assertTrue(stub.log.none { "/workforce/notification/popup" in it })
    }

    @Test
    fun aShortSupportNumberShowsAsItIsAndMissingContactsEndTheLoading() {
        // A seven-digit number is shown unchanged, without the dash grouping the ten-digit one
        // gets.
        stub.supportPhone = "1800123"
        assertEquals("1800123", hub().text(R.id.tv_phone))
        // A server that refuses both the contacts and the permission check.
        stub.supportPhone = null
        // With no support phone and no customers, the permission check answers 400, and the screen
        // must still leave loading for content.
        stub.customers.clear()
        val screen = Robolectric.buildActivity(SupportActivity::class.java).setup().get()
        idleUntil { stub.log.any { "/workforce/notification/permission" in it && "-> 400" in it } && screen.findViewById<MultiStateView>(R.id.multistateview).viewState == MultiStateView.VIEW_STATE_CONTENT }
    }
}
