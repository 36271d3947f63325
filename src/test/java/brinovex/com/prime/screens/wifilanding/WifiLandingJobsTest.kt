package brinovex.com.prime.screens.wifilanding

import android.content.Intent
import android.provider.Settings
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

import brinovex.com.prime.R
import brinovex.com.prime.screens.LinkedCustomer

/** The "purifier not connected" landing screen, which nothing starts: launched directly. */
@RunWith(RobolectricTestRunner::class)
class WifiLandingJobsTest : LinkedCustomer("PRM000002") {
    private fun landing(intent: Intent = Intent()) = Robolectric.buildActivity(WifiLandingActivity::class.java, intent).setup().get()

    @Test
    fun retryFindsThePurifierOnlineSettingsOpenAndSkipIsRemembered() {
        val screen = landing()
        assertEquals(Settings.ACTION_WIFI_SETTINGS, screen.tap(R.id.btn_set_up_wifi)!!.action)
        screen.tap(R.id.btn_retry)
        until { screen.isFinishing }
        assertEquals("Purifier connected", ShadowToast.getTextOfLatestToast())
        val skipped = landing()
        skipped.tap(R.id.btn_skip)
        assertTrue(skipped.isFinishing)
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("cancel", 0).getBoolean("cancel", false))
    }

    @Test
    fun fromHomeThereIsNoSkipAndAFailedRetryStaysWithItsMessage() {
        stub.purifiers.getValue("PRM000002").online = false
        val screen = landing(Intent().putExtra("from", "home"))
        assertEquals(View.GONE, screen.findViewById<View>(R.id.btn_skip).visibility)
        screen.tap(R.id.btn_retry)
        until { !screen.progress.isShowing }
        assertEquals("Purifier not connected", ShadowToast.getTextOfLatestToast())
        // The server turns the check down (a bot it does not know): the progress closes and its code is told.
        session.setBotID("WF0000000099")
        // Clicked without running the looper, so the reply cannot close the progress before it is seen.
        screen.findViewById<View>(R.id.btn_retry).performClick()
        assertTrue(screen.progress.isShowing)
        until { !screen.progress.isShowing }
        assertEquals("400", ShadowToast.getTextOfLatestToast())
        assertFalse(screen.isFinishing)
    }
}
