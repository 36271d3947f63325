/*
 * Tests paying for a plan and the payment result screen for a signed-in customer whose BLE
 * purifier PRM000001 has 180 litres and 20 days left. Each test builds PrimePayment or
 * PaymentResponseActivity directly from an intent. Gateway answers are fed in through
 * PrimePayment's checkout callbacks or through the hosted payment activity's result, and started()
 * follows the chain of started screens. The tests cover a checkout payment that recharges the
 * purifier and asks for a sync, a failed hosted payment retried successfully, and a failed
 * checkout retried through the other gateway. The last test shows the result screen for a paid
 * Wi-Fi purifier, which is completed when online and sent to reconnect when not.
 */
package brinovex.com.prime.screens.payment

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import com.easebuzz.payment.kit.PWECouponsActivity
import com.razorpay.PaymentData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.LocalDate

import brinovex.com.prime.R
import brinovex.com.prime.screens.SessionManager
import brinovex.com.prime.screens.StubbedApp
import brinovex.com.prime.screens.dashboard.DashBoardActivity
import brinovex.com.prime.screens.lastnetworkconnectivity.WifiLastNetworkConnectivityActivity
import brinovex.com.prime.screens.sync.SyncActivity
import stub.backend.Customer

/** Paying for a plan chosen on the recharge screen, and the payment result with its retry, gateway choice and purifier follow-up. */
@RunWith(RobolectricTestRunner::class)
class PaymentJobsTest : StubbedApp() {
    /**
     * Assigned in signIn so tests can change gateway, machine or connectivity before building a
     * screen.
     */
    private lateinit var session: SessionManager
    private val customer = Customer(1, "9876543210", "Asha Rao", "asha@mail.example").apply { flag = "HOME" }
    private val today = LocalDate.now()

    @Before
    fun signIn() {
        stub.customers += customer
        // The first two stub purifiers become this customer's.
        stub.purifiers.values.take(2).forEach { it.owner = customer.userId }
        session = SessionManager(RuntimeEnvironment.getApplication()).apply {
            createLoginSession(customer.userId, customer.id, customer.email, customer.phone)
            setMachineID("PRM000001")
            setConnectivity("BLE")
            setBotID("A1:B2:C3:D4:E5:01")
            setInstallationId("5001")
            // Checkout is the default gateway; the hosted-payment tests switch it to EASEBUZZ.
            setPaymentGateway("RAZORPAY")
            setPendingLitres("180")
            setPendingDays("20")
            setPaymentDetails(customer.name, customer.phone, customer.email)
        }
    }

    /** The next activity this screen starts of the given class, once it has started it. */
    private fun Activity.started(screen: Class<*>): Intent {
        var found: Intent? = null
        idleUntil {
            // Drains started intents until one targets the wanted class; non-matching intents are
            // consumed and dropped, and once found the result is kept across later polls.
            found = found ?: generateSequence { shadowOf(this).nextStartedActivity }.firstOrNull { it.component?.className == screen.name }
            found != null
        }
        return found!!
    }

    /** PrimePayment as the mandatory-plan tab starts it, for the monthly plan. */
    private fun payment(): PrimePayment = Robolectric.buildActivity(PrimePayment::class.java,
        Intent(RuntimeEnvironment.getApplication(), PrimePayment::class.java).putExtra("topup", "399").putExtra("rechargeid", "R30")
            .putExtra("deviceCode", "PRM000001").putExtra("source", "Recharge").putExtra("validity", "30")
            .putExtra("litres", "300").putExtra("planName", "Monthly 300")).setup().get()

    private fun result(intent: Intent): PaymentResponseActivity =
        Robolectric.buildActivity(PaymentResponseActivity::class.java, intent).setup().get()

    /** Runs the hosted-payment stand-in the screen started and hands its answer back to the screen. */
    private fun Activity.answerHostedPayment() {
        val request = started(PWECouponsActivity::class.java)
        // The gateway activity is only created, which is enough for it to set the result read
        // below.
        val gateway = Robolectric.buildActivity(PWECouponsActivity::class.java, request).create().get()
        // Delivers that result to this activity as the answer to its request, as the gateway
        // returning would.
        shadowOf(this).receiveResult(request, shadowOf(gateway).resultCode, shadowOf(gateway).resultIntent)
    }

    /** What the checkout hands over with a payment: its order id and signature (set through its package-private setters). */
    private fun paymentData(orderId: String): PaymentData = PaymentData().apply {
        // Each named setter is invoked by reflection, with access forced, to put the order id and
        // a signature into the payment data.
        mapOf("d__1_" to orderId, "Q_\$2\$" to "sig_$orderId").forEach { (setter, value) ->
            PaymentData::class.java.getDeclaredMethod(setter, String::class.java).apply { isAccessible = true }.invoke(this, value)
        }
    }

    @Test
    fun aCheckoutPaymentForTheStubsOrderRechargesTheBlePurifierAndAsksForASync() {
        val screen = payment()
        assertEquals(listOf("Asha Rao", "asha@mail.example", "9876543210", "PRM000001"),
            listOf(R.id.name, R.id.email, R.id.phno, R.id.et_pid).map { screen.findViewById<EditText>(it).text.toString() })
        screen.findViewById<View>(R.id.btn_confirm_payment).performClick()
        // Waits until the stub has created the order and the confirm button is shown again.
        idleUntil { stub.orders.isNotEmpty() && screen.findViewById<View>(R.id.btn_confirm_payment).isShown }
        val order = stub.orders.single()
        assertEquals(listOf("RAZORPAY", "R30", 399), listOf(order.gateway, order.rechargeId, order.amount))

        // Calls the checkout's success callback directly with the order the stub created.
        screen.onPaymentSuccess("pay_1", paymentData(order.id))
        val done = result(screen.started(PaymentResponseActivity::class.java))
        assertEquals("SUCCESS", order.status)
        // 50 days is the 20 days the purifier still had plus the plan's 30.
        assertEquals(today.plusDays(50), stub.purifiers.getValue("PRM000001").validUpto)
        assertEquals(listOf("Payment Successful", "Monthly 300", "30 days", "300 Litres", "Sync Now"),
            listOf(R.id.tv_payment_status, R.id.tv_plan_name, R.id.tv_validity, R.id.tv_litres, R.id.btn_connect_sync).map { done.text(it) })
        done.findViewById<View>(R.id.btn_connect_sync).performClick()
        // The sync screen is told the recharge flow started it.
        assertEquals("recharge", done.started(SyncActivity::class.java).getStringExtra("source"))
    }

    @Test
    fun anUnpaidHostedPaymentShowsTheFailureAndPayingAgainSucceeds() {
        session.setPaymentGateway("EASEBUZZ")
        val screen = payment()
        screen.findViewById<View>(R.id.btn_confirm_payment).performClick()
        // With no result set in advance, the hosted payment comes back unpaid.
        screen.answerHostedPayment()
        val failed = result(screen.started(PaymentResponseActivity::class.java))
        assertEquals(listOf("EASEBUZZ" to "FAILED"), stub.orders.map { it.gateway to it.status })
        assertEquals("Payment failed", failed.text(R.id.tv_payment_status))
        assertEquals(View.VISIBLE, failed.findViewById<View>(R.id.btn_pay_now).visibility)

        // The next hosted run reports success.
        PWECouponsActivity.nextResult = "payment_successfull"
        failed.findViewById<View>(R.id.btn_pay_now).performClick()
        failed.answerHostedPayment()
        val paid = result(failed.started(PaymentResponseActivity::class.java))
        // The retry is a second order; the first stays FAILED.
        assertEquals(listOf("FAILED", "SUCCESS"), stub.orders.map { it.status })
        // Validity rises by 50 days only once, since only one payment succeeded.
        assertEquals(today.plusDays(50), stub.purifiers.getValue("PRM000001").validUpto)
        assertEquals("Payment Successful", paid.text(R.id.tv_payment_status))
    }

    @Test
    fun anUnpaidCheckoutPaymentCanBeRetriedThroughTheOtherGateway() {
        val screen = payment()
        screen.findViewById<View>(R.id.btn_confirm_payment).performClick()
        idleUntil { stub.orders.isNotEmpty() && screen.findViewById<View>(R.id.btn_confirm_payment).isShown }
        // The checkout's error callback leaves the order FAILED and opens the result screen.
        screen.onPaymentError(0, "Payment cancelled by user", PaymentData())
        val failed = result(screen.started(PaymentResponseActivity::class.java))
        assertEquals("FAILED", stub.orders.single().status)
        assertEquals("Payment failed", failed.text(R.id.tv_payment_status))

        failed.findViewById<View>(R.id.tv_other).performClick()
        val choice = Robolectric.buildActivity(PaymentGatewaySelectionActivity::class.java,
            failed.started(PaymentGatewaySelectionActivity::class.java)).setup().get()
        // The current gateway is preselected in the gateway choice.
        assertTrue(choice.findViewById<RadioButton>(R.id.rb_gateway_one).isChecked)
        choice.findViewById<RadioButton>(R.id.rb_gateway_two).performClick()
        choice.findViewById<View>(R.id.btn_proceed).performClick()
        // Proceeding with the second gateway opens another result screen from which to pay again.
        val retry = result(choice.started(PaymentResponseActivity::class.java))
        retry.findViewById<View>(R.id.btn_pay_now).performClick()
        retry.answerHostedPayment()
        retry.started(PaymentResponseActivity::class.java)
        // The retry went through EASEBUZZ as a new order, and the hosted payment came back unpaid
        // again.
        assertEquals(listOf("RAZORPAY" to "FAILED", "EASEBUZZ" to "FAILED"), stub.orders.map { it.gateway to it.status })
    }

    @Test
    fun aPaidWifiPurifierIsCompleteWhenOnlineAndAskedToConnectWhenNot() {
        session.setMachineID("PRM000002")
        session.setConnectivity("WIFI")
        session.setBotID("WF0000000002")
        // Topping up another purifier while the customer's own is unlimited: the session holds no pending litres.
        session.setPendingLitres(null)
        // Built directly as a successful result, so no order exists in the stub for this test.
        val paid = Intent(RuntimeEnvironment.getApplication(), PaymentResponseActivity::class.java).putExtra("status", "SUCCESS")
            .putExtra("amount", "399").putExtra("planName", "Monthly 300").putExtra("validity", "30").putExtra("litres", "300")
        val online = result(paid)
        // The label changes once the purifier's online state is known; an online purifier gets Go
        // to Home.
        idleUntil { online.text(R.id.btn_connect_sync) == "Go to Home" }
        assertEquals("Recharge Complete", online.text(R.id.tvPaymentStatus))
        online.findViewById<View>(R.id.btn_connect_sync).performClick()
        online.started(DashBoardActivity::class.java)

        // Offline now, so a second result screen offers Connect Now, which leads to the Wi-Fi
        // reconnect screen.
        stub.purifiers.getValue("PRM000002").online = false
        val offline = result(paid)
        idleUntil { offline.text(R.id.btn_connect_sync) == "Connect Now" }
        offline.findViewById<View>(R.id.btn_connect_sync).performClick()
        offline.started(WifiLastNetworkConnectivityActivity::class.java)
    }
}
