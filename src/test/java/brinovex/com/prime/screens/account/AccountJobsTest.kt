/*
 * Checks that AccountActivity shows the signed-in customer's details, the version line and a menu
 * whose rows open their screens. The rows shown depend on the session's health flag. Rows are laid
 * out through LinkedCustomer.rows, clicked in turn, and each started Intent is taken from the
 * activity's queue.
 */
package brinovex.com.prime.screens.account

import android.os.Looper
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.LocalDate

import brinovex.com.prime.R
import brinovex.com.prime.screens.LinkedCustomer

/** The account screen, opened from the bottom navigation (no extras). */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest : LinkedCustomer() {
    @Test
    fun theAccountShowsTheCustomerAndEachRowOpensItsScreen() {
        // An unhealthy purifier adds the "Book a Service" row at the top, giving ten rows with
        // logout last.
        session.setHealthOk(false)
        val screen = Robolectric.buildActivity(AccountActivity::class.java).setup().get()
        assertEquals(listOf("Asha Rao", "9876543210", "asha@mail.example", "PRM000001"),
            listOf(R.id.tv_name, R.id.tv_mobile_no, R.id.tv_email, R.id.tv_device_id).map { screen.text(it) })
        // The version line ends with the current year and the "1.0" stored by
        // LinkedCustomer.signIn.
        assertTrue(screen.text(R.id.tv_version).endsWith("${LocalDate.now().year}. v1.0"))
        val list = screen.rows(R.id.rv_account)
        // A null target means the row starts no screen.
        val opens = listOf("Book a Service" to "BookServiceActivity", "My Rewards" to null, "Donate Water" to "DonateWaterActivity",
            "Review Us" to "RewardZoneActivity", "My Recharges" to "MyRecharges", "Request New Purifier" to "RegisterActivity",
            "Change Purifier" to "DeviceLIstActivity", "Terms of Service" to "TermsOfServiceActivity",
            "Privacy Policy" to "PrivacyPolicyActivity")
        opens.forEachIndexed { i, (row, target) ->
            val view = list.getChildAt(i)
            assertEquals(row, view.findViewById<TextView>(R.id.tvAccountMenu).text.toString())
            view.performClick()
            shadowOf(Looper.getMainLooper()).idle()
            val next = shadowOf(screen).nextStartedActivity
            assertEquals(target, next?.component?.className?.substringAfterLast('.'))
            // The device list is told that it was opened from Account.
            if (target == "DeviceLIstActivity") assertEquals("Account", next!!.getStringExtra("source"))
        }
        // Index 9 is the row after the nine above, the logout row; it shows a dialog rather than a
        // screen.
        list.getChildAt(9).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<TextView>(R.id.tv_cancel).performClick()
        // Cancelling closes the dialog and leaves the session signed in.
        assertTrue(!dialog.isShowing && session.isLoggedIn)
    }

    @Test
    fun aHealthyPurifierHasNoServiceRowAndTheBottomNavigationLeavesAccount() {
        session.setHealthOk(true)
        val screen = Robolectric.buildActivity(AccountActivity::class.java).setup().get()
        // A healthy purifier drops the service row: nine rows instead of ten.
        assertEquals(9, screen.rows(R.id.rv_account).adapter!!.itemCount)
        // The tab for the current screen starts nothing.
        assertEquals(null, screen.tap(R.id.action_settings))
        assertTrue(screen.tap(R.id.action_home)!!.component!!.className.endsWith(".DashBoardActivity"))
    }
}
