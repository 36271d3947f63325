/*
 * Tests the new-purifier request form against the stub backend for a signed-in customer. signIn
 * writes the session, including phone and name, before the activity is built. One test waits for
 * the city list to load, fills in the form, submits and checks both the toast and the single
 * request the stub recorded. The other submits a blank name and checks that the form refuses it
 * and that nothing reaches the stub.
 */
package brinovex.com.prime.screens.orderpid

import android.widget.EditText
import android.widget.Spinner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

import brinovex.com.prime.R
import brinovex.com.prime.screens.SessionManager
import brinovex.com.prime.screens.StubbedApp

/** Request a new purifier: the order form posts a request the stub records, and the answer is shown. */
@RunWith(RobolectricTestRunner::class)
class RegisterJobsTest : StubbedApp() {

    @Before
    fun signIn() {
        SessionManager(RuntimeEnvironment.getApplication()).apply {
            // The phone number stored here is the one expected in the recorded request, since the
            // test never types a phone.
            createLoginSession("CU00001", 1, "asha@mail.example", "9876543210")
            setName("Asha Rao")
        }
    }

    @Test
    fun theFormPostsARequestTheStubRecords() {
        val screen = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        val cities = screen.findViewById<Spinner>(R.id.sp_city)
        // The city list loads asynchronously; a count above one shows that entries beyond the
        // first have arrived.
        idleUntil { (cities.adapter?.count ?: 0) > 1 }
        screen.findViewById<EditText>(R.id.name).setText("Asha Rao")
        cities.setSelection(3)
        screen.findViewById<EditText>(R.id.comments).setText("Two floors")
        screen.findViewById<android.view.View>(R.id.btn_order_submit).performClick()
        // A successful submission finishes the screen.
        idleUntil { screen.isFinishing }
        assertEquals("Thank you! We will reach you soon", ShadowToast.getTextOfLatestToast())
        // Exactly one request must have been recorded, carrying the typed name, the session's
        // phone and the comments.
        assertEquals(listOf("Asha Rao", "9876543210", "Two floors"), stub.requests.single().let { listOf(it["name"], it["phno"], it["comments"]) })
    }

    @Test
    fun aMissingNameIsRefused() {
        val screen = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        // A single space counts as a missing name.
        screen.findViewById<EditText>(R.id.name).setText(" ")
        screen.findViewById<android.view.View>(R.id.btn_order_submit).performClick()
        // The toast is checked without running the looper, so the refusal happens inside the
        // click.
        assertEquals("Please enter name", ShadowToast.getTextOfLatestToast())
        assertTrue(stub.requests.isEmpty())
    }
}
