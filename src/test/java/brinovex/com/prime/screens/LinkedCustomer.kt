package brinovex.com.prime.screens

import android.app.Activity
import android.app.Dialog
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import java.time.Duration
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

import stub.backend.Customer

/** Shared setup of the screen tests: a signed-in customer with a linked purifier on the stub backend. */
abstract class LinkedCustomer(private val purifierId: String = "PRM000001") : StubbedApp() {
    val customer = Customer(1, "9876543210", "Asha Rao", "asha@mail.example").apply { flag = "HOME" }
    val session get() = SessionManager(RuntimeEnvironment.getApplication())

    @Before
    fun signIn() {
        stub.customers += customer
        val p = stub.purifiers.getValue(purifierId)
        p.owner = customer.userId
        session.apply {
            createLoginSession(customer.userId, customer.id, customer.email, customer.phone)
            setName(customer.name)
            setSubscriberReferrerCheck(true)
            setCustomerWelcomeCheck(true)
            setCurrentVersion("1.0")
            setReferralCode(customer.referralCode)
            setMachineID(purifierId)
            setConnectivity(p.connectivity)
            setBotID(if (p.connectivity == "BLE") p.botId.chunked(2).joinToString(":") else p.botId)
        }
    }

    /** Waits for a shown dialog that holds the given view; the clock runs on a second a step, for alerts shown after a pause. */
    fun dialogWith(id: Int): Dialog {
        var dialog: Dialog? = null
        until(Duration.ofSeconds(1)) {
            dialog = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(id) != null }
            dialog != null
        }
        return dialog!!
    }

    /** Waits for rows in the list and lays them out so they can be clicked. */
    fun Activity.rows(id: Int): RecyclerView = findViewById<RecyclerView>(id).also { list ->
        until { (list.adapter?.itemCount ?: 0) > 0 }
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
    }
}
