/*
 * Robolectric tests for the Refer a Friend screen: the referral code, city list, earnings and
 * campaign banner from the stub, the form that turns a referral into a stub lead, and the steps
 * and campaign sheets. open() keeps the activity controller and waits until all three asynchronous
 * loads have filled the screen. refer() fills the form and submits, so each test's checks run
 * against a fully loaded screen.
 */
package brinovex.com.prime.screens.referafriend

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

import brinovex.com.prime.R
import brinovex.com.prime.screens.SessionManager
import brinovex.com.prime.screens.StubbedApp
import brinovex.com.prime.screens.referafriend.bottomsheet.ReferralCampaignDetailsBottomSheetFragment
import brinovex.com.prime.screens.referafriend.bottomsheet.ReferralStepsBottomSheetFragment
import stub.backend.Customer

/** Refer a friend, from the bottom navigation: code, cities, earnings and banner from the stub; a referral becomes a lead. */
@RunWith(RobolectricTestRunner::class)
class ReferralJobsTest : StubbedApp() {
    private val customer = Customer(1, "9876543210", "Asha Rao", "asha@mail.example").apply { flag = "HOME" }
    /**
     * Kept by open() so the rotation test can recreate the same activity.
     */
    private lateinit var controller: ActivityController<ReferAFriendActivity>

    @Before
    fun signIn() {
        stub.customers += customer
        stub.purifiers.getValue("PRM000001").owner = customer.userId
        SessionManager(RuntimeEnvironment.getApplication()).apply {
            createLoginSession(customer.userId, customer.id, customer.email, customer.phone)
            setMachineID("PRM000001")
        }
    }

    private fun open(): ReferAFriendActivity {
        controller = Robolectric.buildActivity(ReferAFriendActivity::class.java).setup()
        val screen = controller.get()
        // The city spinner counts as loaded at more than one entry, because position 0 is not a
        // city: choosing it gives "Please select city".
        idleUntil { screen.findViewById<Spinner>(R.id.sp_referee_city).count > 1 &&
            screen.findViewById<ImageView>(R.id.iv_campaign_banner).visibility == View.VISIBLE &&
            screen.findViewById<TextView>(R.id.tv_earnings).text.isNotEmpty() }
        return screen
    }

    /**
     * Sets the name, phone and city position and taps Refer; any validation toast appears at once,
     * while a valid referral completes asynchronously.
     */
    private fun ReferAFriendActivity.refer(name: String, phone: String, city: Int) {
        findViewById<EditText>(R.id.et_referee_name).setText(name)
        findViewById<EditText>(R.id.et_referee_phone).setText(phone)
        findViewById<Spinner>(R.id.sp_referee_city).setSelection(city)
        findViewById<AppCompatButton>(R.id.btn_refer).performClick()
    }

    @Test
    fun aReferralBecomesALeadTheStubLists() {
        val screen = open()
        assertEquals(customer.referralCode, screen.findViewById<TextView>(R.id.tv_referral_code).text.toString())
        assertEquals(7, screen.findViewById<Spinner>(R.id.sp_referee_city).count)
        assertTrue(screen.findViewById<TextView>(R.id.tv_earnings).text.endsWith("from 0 successful referrals"))
        // City position 2 is Chennai, as the lead check below shows.
        screen.refer("Ravi Kumar", "9123456780", 2)
        idleUntil { ShadowToast.getTextOfLatestToast() == "Thanks! We will reach Ravi Kumar soon" }
        val lead = stub.leads.single()
        assertEquals(listOf(customer.phone, "9123456780", "Chennai"), listOf(lead.referrer, lead.phone, lead.city))
        // A successful referral clears the name field.
        assertEquals("", screen.findViewById<EditText>(R.id.et_referee_name).text.toString())
    }

    @Test
    fun theStepsAndCampaignSheetsOpen() {
        val screen = open()
        // Both sheets are opened before one idle, and each must then be present exactly once.
        screen.findViewById<View>(R.id.tv_how_it_works).performClick()
        screen.findViewById<View>(R.id.iv_campaign_banner).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val sheets = screen.supportFragmentManager.fragments
        assertNotNull(sheets.singleOrNull { it is ReferralStepsBottomSheetFragment })
        assertNotNull(sheets.singleOrNull { it is ReferralCampaignDetailsBottomSheetFragment })
    }

    @Test
    fun theCampaignSheetStillShowsItsStepsAfterARotation() {
        open().findViewById<View>(R.id.iv_campaign_banner).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // recreate() destroys and rebuilds the activity as a configuration change does, so the
        // sheet must come back through the fragment manager with its three steps filled.
        val screen = controller.recreate().get()
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = screen.supportFragmentManager.fragments.single { it is ReferralCampaignDetailsBottomSheetFragment }
        assertEquals(3, sheet.requireView().findViewById<RecyclerView>(R.id.rv_campaign_steps).adapter!!.itemCount)
    }

    @Test
    fun missingFieldsShowTheScreensChecks() {
        val screen = open()
        // The checks run in order: an empty name, a five-digit phone, then city position 0, each
        // with its own toast.
        screen.refer("", "9123456780", 2)
        assertEquals("Please enter your friend's name", ShadowToast.getTextOfLatestToast())
        screen.refer("Ravi", "91234", 2)
        assertEquals("Please enter a valid mobile number", ShadowToast.getTextOfLatestToast())
        screen.refer("Ravi", "9123456780", 0)
        assertEquals("Please select city", ShadowToast.getTextOfLatestToast())
        // A number the screen passes and the server refuses takes the progress down.
        screen.refer("Ravi", "98222 3334", 2)
        // A number the screen accepts shows the progress dialog at once; after the server refuses
        // it, the dialog goes away, the toast reads "400" and no lead is stored.
        assertTrue(screen.progress.isShowing)
        idleUntil { !screen.progress.isShowing && ShadowToast.getTextOfLatestToast() == "400" }
        assertTrue(stub.leads.isEmpty())
    }
}
