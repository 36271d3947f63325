/*
 * Tests the recharge history screen against orders seeded in the stub for one signed-in customer
 * and purifier PRM000001. signIn registers the customer, makes them the purifier's owner, seeds
 * two paid orders and writes the login session before any screen is built. rows() forces a measure
 * and layout so the RecyclerView binds its children, and open() waits until both orders are bound.
 * The tests check row content, invoice resending, rebinding after the list is reordered, and the
 * error state for an unknown purifier.
 */
package brinovex.com.prime.screens.myrecharges

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import java.time.LocalDate

import brinovex.com.prime.R
import brinovex.com.prime.customviews.MultiStateView
import brinovex.com.prime.screens.SessionManager
import brinovex.com.prime.screens.StubbedApp
import stub.backend.Customer
import stub.backend.Order

/** Recharge history from the account menu: the purifier's paid orders from the stub, and resending an invoice. */
@RunWith(RobolectricTestRunner::class)
class MyRechargesJobsTest : StubbedApp() {
    private val customer = Customer(1, "9876543210", "Asha Rao", "asha@mail.example").apply { flag = "HOME" }

    @Before
    fun signIn() {
        stub.customers += customer
        stub.purifiers.getValue("PRM000001").owner = customer.userId
        // Two paid recharges: one through a gateway, an older one with no payment mode on record.
        stub.orders += listOf(Order("EB1", "PRM000001", "R30", 399, ""), Order("order_2", "PRM000001", "R90", 1099, "RAZORPAY")).onEach {
            it.status = "SUCCESS"
            it.paymentId = "pay_${it.id}"
            // The validity window spans today, from ten days back to twenty days ahead.
            it.validFrom = LocalDate.now().minusDays(10)
            it.validTo = LocalDate.now().plusDays(20)
        }
        // The session is written before any activity is built, so MyRecharges reads this user and
        // machine on creation.
        SessionManager(RuntimeEnvironment.getApplication()).apply {
            createLoginSession(customer.userId, customer.id, customer.email, customer.phone)
            setMachineID("PRM000001")
        }
    }

    private fun MyRecharges.rows(): List<View> {
        val list = findViewById<RecyclerView>(R.id.rv_my_recharge)
        // Without a measure and layout pass the RecyclerView creates no children; 4000 px tall at
        // 1080 px wide is enough room for both rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        // Returns only the children laid out, which are the bound rows.
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun open(): MyRecharges {
        val screen = Robolectric.buildActivity(MyRecharges::class.java).setup().get()
        // Waits until both seeded orders have been bound.
        idleUntil { screen.rows().size == 2 }
        return screen
    }

    @Test
    fun theHistoryListsThePaidRechargesAndResendsAnInvoice() {
        val screen = open()
        val rows = screen.rows()
        // order_2 is expected above EB1, the reverse of the order they were seeded in.
        assertEquals(listOf("pay_order_2", "pay_EB1"), rows.map { it.text(R.id.tv_recharge_id) })
        assertEquals(listOf("Transaction ID", "Amount"), listOf(R.id.tv_recharge_id, R.id.tv_transaction_no)
            .map { ((rows[0].findViewById<View>(it).parent as ViewGroup).getChildAt(0) as TextView).text.toString() })
        assertEquals(listOf("RAZORPAY", "900"), listOf(rows[0].text(R.id.tv_payment_mode), rows[0].text(R.id.tv_litres)))
        // EB1 has no payment mode, so its payment line is hidden.
        assertEquals(View.GONE, rows[1].findViewById<View>(R.id.ll_payment).visibility)

        rows[0].findViewById<View>(R.id.btn_send_invoice).performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() == "Invoice re-sent to your email address" }
        // The stub's log shows the invoice email for order_2 went to the customer's address.
        assertTrue(stub.log.contains("Email to asha@mail.example: invoice INV-order_2.pdf"))
    }

    @Test
    fun aRecycledRowShowsThePaymentModeAgain() {
        val screen = open()
        // Reversing the list makes each holder rebind with the other order, so the holder that hid
        // EB1's payment line now shows order_2.
        screen.adapterMyRecharge.addList(screen.myRechargeList.reversed())
        val row = screen.rows().single { it.text(R.id.tv_recharge_id) == "pay_order_2" }
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.ll_payment).visibility)
    }

    @Test
    fun aRefusedHistoryShowsTheErrorState() {
        // A machine id unknown to the stub makes the history call fail.
        SessionManager(RuntimeEnvironment.getApplication()).setMachineID("PRM999999")
        val screen = Robolectric.buildActivity(MyRecharges::class.java).setup().get()
        idleUntil { ShadowToast.getTextOfLatestToast() == "An error occurred. Please try again later." }
        assertEquals(MultiStateView.VIEW_STATE_ERROR, screen.findViewById<MultiStateView>(R.id.multistateview).viewState)
    }
}
