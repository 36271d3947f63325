/*
 * Robolectric tests for TrackReferralActivity: it lists the signed-in customer's leads from the
 * stub, filters them by status from a popup, and shows the empty or error state through a
 * MultiStateView. state() reads that view, and each test waits on it because the lead request
 * finishes asynchronously.
 */
package brinovex.com.prime.screens.referrals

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
import org.robolectric.Shadows.shadowOf

import brinovex.com.prime.R
import brinovex.com.prime.customviews.MultiStateView
import brinovex.com.prime.screens.SessionManager
import brinovex.com.prime.screens.StubbedApp
import stub.backend.Customer
import stub.backend.Lead

/** Track referrals, launched directly: the leads, filtered by status; none shows the empty state. */
@RunWith(RobolectricTestRunner::class)
class TrackReferralJobsTest : StubbedApp() {
    private val customer = Customer(1, "9876543210", "Asha Rao", "asha@mail.example").apply { flag = "HOME" }

    @Before
    fun signIn() {
        stub.customers += customer
        // Only a login session is created here; no purifier is linked for this screen.
        SessionManager(RuntimeEnvironment.getApplication()).createLoginSession(customer.userId, customer.id, customer.email, customer.phone)
    }

    private fun TrackReferralActivity.state() = findViewById<MultiStateView>(R.id.ticket_multistateview).viewState

    @Test
    fun theLeadsAreListedAndFilteredByStatus() {
        stub.leads += Lead(customer.phone, "Ravi", "9123456780", "Pune", "subscriber")
        // Only the second lead is marked SUCCESSFUL, so the filter should leave one row.
        stub.leads += Lead(customer.phone, "Meena", "9123456781", "Pune", "subscriber").apply { status = "SUCCESSFUL" }
        val screen = Robolectric.buildActivity(TrackReferralActivity::class.java).setup().get()
        val rows = screen.findViewById<RecyclerView>(R.id.rv_track_referrals)
        idleUntil { screen.state() == MultiStateView.VIEW_STATE_CONTENT }
        assertEquals(2, rows.adapter!!.itemCount)
        screen.findViewById<android.view.View>(R.id.iv_filter).performClick()
        // The filter opens a popup window, and its Successful entry is clicked through
        // Robolectric's latest popup.
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<TextView>(R.id.tv_successful).performClick()
        idleUntil { screen.state() == MultiStateView.VIEW_STATE_CONTENT && rows.adapter!!.itemCount == 1 }
        // The filter is expected to go to the stub as a status=SUCCESSFUL request, not only to
        // filter the list on screen.
        assertTrue(stub.log.any { it.contains("status=SUCCESSFUL") })
    }

    @Test
    fun noLeadsShowTheEmptyState() {
        val screen = Robolectric.buildActivity(TrackReferralActivity::class.java).setup().get()
        idleUntil { screen.state() == MultiStateView.VIEW_STATE_EMPTY }
        assertEquals("No Data Found", screen.findViewById<TextView>(R.id.empty_textView).text.toString())
    }

    @Test
    fun aRejectedRequestLeavesTheLoadingState() {
        // With no customers in the stub, the session's unknown user CU9 gets a rejected request,
        // and the screen must then show the error state.
        stub.customers.clear()
        SessionManager(RuntimeEnvironment.getApplication()).createLoginSession("CU9", 9, "x@mail.example", "12345")
        val screen = Robolectric.buildActivity(TrackReferralActivity::class.java).setup().get()
        idleUntil { screen.state() == MultiStateView.VIEW_STATE_ERROR }
    }
}
