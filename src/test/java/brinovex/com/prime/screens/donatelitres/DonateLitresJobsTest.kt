/*
 * Checks donating litres from the signed-in customer's purifier PRM000002 to the picked purifier
 * PRM000006. The `@Before` step links the customer to PRM000002 in the stub and the session, opens
 * the screen with PRM000006 as `deviceCode`, and waits until the stub's balance of 150 is shown.
 * Each test then types an amount through `donate` and checks the balance text, the target's
 * `consumable` count, and the dialog or toast shown.
 */
package brinovex.com.prime.screens.donatelitres

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

import brinovex.com.prime.R
import brinovex.com.prime.customviews.MultiStateView
import brinovex.com.prime.screens.SessionManager
import brinovex.com.prime.screens.StubbedApp
import stub.backend.Customer

/** Donate litres to the purifier picked from the list: the balance from the stub, a donation within it, the limits. */
@RunWith(RobolectricTestRunner::class)
class DonateLitresJobsTest : StubbedApp() {
    /**
     * Set in `open` before every test, which each test relies on.
     */
    private lateinit var screen: DonateLitresActivity

    @Before
    fun open() {
        // The session's machine ID is the donor, while `deviceCode` on the intent names the
        // purifier receiving the litres.
        val customer = Customer(1, "9876543210", "Asha Rao", "asha@mail.example").apply { flag = "HOME" }
        stub.customers += customer
        stub.purifiers.getValue("PRM000002").owner = customer.userId
        SessionManager(RuntimeEnvironment.getApplication()).apply {
            createLoginSession(customer.userId, customer.id, customer.email, customer.phone)
            setMachineID("PRM000002")
            setConnectivity("WIFI")
        }
        val intent = Intent(RuntimeEnvironment.getApplication(), DonateLitresActivity::class.java).putExtra("deviceCode", "PRM000006")
        screen = Robolectric.buildActivity(DonateLitresActivity::class.java, intent).setup().get()
        // Tests start only once the balance has loaded, so later balance checks compare against
        // 150.
        idleUntil { balance() == "Your available litres is: 150" }
    }

    private fun balance() = screen.findViewById<TextView>(R.id.tv_msg).text.toString()

    /**
     * Types the amount and presses donate. An empty string means no amount at all.
     */
    private fun donate(litres: String) {
        screen.findViewById<EditText>(R.id.et_litres).setText(litres)
        screen.findViewById<View>(R.id.btn_donate).performClick()
    }

    @Test
    fun aDonationWithinTheBalanceMovesLitres() {
        donate("50")
        // 150 available minus the 50 donated leaves 100 on the donor's balance.
        idleUntil { balance() == "Your available litres is: 100" }
        // The receiving purifier gains exactly the donated 50.
        assertEquals(50, stub.purifiers.getValue("PRM000006").consumable)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(MultiStateView.VIEW_STATE_CONTENT, screen.findViewById<MultiStateView>(R.id.multistateview).viewState)
    }

    @Test
    fun moreThanTheBalanceOrNothingIsRefused() {
        // 151 is one litre over the balance of 150, so the dialog names 150 as the limit.
        donate("151")
        assertEquals("However, you can donate only up to 150 litres now.",
            ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_donate_water).text.toString())
        donate("")
        assertEquals("Please enter litres to donate", ShadowToast.getTextOfLatestToast())
        // Neither refused attempt moved any litres to PRM000006.
        assertEquals(0, stub.purifiers.getValue("PRM000006").consumable)
    }
}
