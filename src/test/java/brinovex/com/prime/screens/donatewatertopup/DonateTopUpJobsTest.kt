/*
 * Checks the top-up screen for another purifier, as reached from donate water. The `@Before` step
 * only creates a login session, and `open` launches the screen for a purifier ID, then waits until
 * the list state leaves loading. Tapping a plan row starts the payment screen, whose string extras
 * are compared one by one. An unknown purifier must end in the error state.
 */
package brinovex.com.prime.screens.donatewatertopup

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import brinovex.com.prime.R
import brinovex.com.prime.customviews.MultiStateView
import brinovex.com.prime.screens.SessionManager
import brinovex.com.prime.screens.StubbedApp
import brinovex.com.prime.screens.payment.PrimePayment
import stub.backend.Customer

/** Top up another purifier: the top-up plans from the stub; a plan opens the payment screen with its extras. */
@RunWith(RobolectricTestRunner::class)
class DonateTopUpJobsTest : StubbedApp() {

    @Before
    fun signIn() {
        val customer = Customer(1, "9876543210", "Asha Rao", "asha@mail.example").apply { flag = "HOME" }
        stub.customers += customer
        // Only the login is set, with no machine ID, since the target purifier arrives through the
        // `deviceCode` extra.
        SessionManager(RuntimeEnvironment.getApplication()).createLoginSession(customer.userId, customer.id, customer.email, customer.phone)
    }

    private fun open(pid: String): DonateTopUpActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), DonateTopUpActivity::class.java).putExtra("deviceCode", pid)
        val screen = Robolectric.buildActivity(DonateTopUpActivity::class.java, intent).setup().get()
        // Any state other than loading ends the wait, so the caller can assert either the content
        // or the error state.
        until { screen.findViewById<MultiStateView>(R.id.multistateview).viewState != MultiStateView.VIEW_STATE_LOADING }
        return screen
    }

    @Test
    fun aPlanOpensThePaymentWithItsExtras() {
        val screen = open("PRM000004")
        val rows = screen.findViewById<RecyclerView>(R.id.rv_plans_list)
        // The stub offers PRM000004 two plans, and the second is the one tapped.
        assertEquals(2, rows.adapter!!.itemCount)
        rows.measure(0, 0)
        rows.layout(0, 0, 1000, 1000)
        rows.getChildAt(1).findViewById<View>(R.id.cardview).performClick()
        val pay = shadowOf(screen).nextStartedActivity
        assertEquals(PrimePayment::class.java.name, pay.component!!.className)
        // Extras are read in key order: topup "99", rechargeid "T100", the purifier, source
        // "DonateWater" and litres "100".
        assertEquals(listOf("99", "T100", "PRM000004", "DonateWater", "100"),
            listOf("topup", "rechargeid", "deviceCode", "source", "litres").map { pay.getStringExtra(it) })
    }

    @Test
    fun aRejectedRequestLeavesTheLoadingState() {
        // The stub has no PRM999999, so its request is rejected.
        val screen = open("PRM999999")
        assertEquals(MultiStateView.VIEW_STATE_ERROR, screen.findViewById<MultiStateView>(R.id.multistateview).viewState)
    }
}
