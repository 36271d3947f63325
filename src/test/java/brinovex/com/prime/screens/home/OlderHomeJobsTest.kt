package brinovex.com.prime.screens.home

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

import brinovex.com.prime.R
import brinovex.com.prime.screens.LinkedCustomer

/** The older home screens, which nothing starts, launched directly. */
@RunWith(RobolectricTestRunner::class)
class OlderHomeJobsTest : LinkedCustomer() {
    @Test
    fun theOlderHomeScreenShowsThePurifier() {
        val screen = Robolectric.buildActivity(HomeScreenActivity::class.java).setup().get()
        until { screen.text(R.id.tv_litres_left).isNotEmpty() && screen.text(R.id.tv_user).isNotEmpty() }
        assertEquals(listOf("Hi Asha Rao \uD83D\uDC4B", "PRM000001", "180 Litres", "20 days"),
            listOf(R.id.tv_user, R.id.tv_purifier_id, R.id.tv_litres_left, R.id.tv_days).map { screen.text(it) })
    }

    @Test
    fun theConnectedBluetoothHomeShowsThePurifier() {
        val screen = Robolectric.buildActivity(ConnectedBLEActivity::class.java).setup().get()
        until { screen.text(R.id.tv_owner_name).isNotEmpty() && screen.text(R.id.tv_days).isNotEmpty() }
        assertEquals(listOf("Asha Rao", "PRM000001", "20 Days"),
            listOf(R.id.tv_owner_name, R.id.tv_purifier_id, R.id.tv_days).map { screen.text(it) })
        // Weeks left and litres to spare: no recharge is due, so the banner offers a top-up.
        assertEquals(screen.getString(R.string.water_low), screen.text(R.id.btn_validity_over))
    }
}
