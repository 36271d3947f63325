package brinovex.com.prime.screens.orderpid

import android.os.Looper
import android.widget.EditText
import android.widget.Spinner
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

import brinovex.com.prime.R
import brinovex.com.prime.network.Backend
import brinovex.com.prime.screens.SessionManager
import stub.backend.StubBackend

/** Request a new purifier: the order form posts a request the stub records, and the answer is shown. */
@RunWith(RobolectricTestRunner::class)
class RegisterJobsTest {
    private lateinit var stub: StubBackend

    @Before
    fun signIn() {
        stub = StubBackend.start()
        System.setProperty(Backend.PROPERTY, stub.url)
        SessionManager(RuntimeEnvironment.getApplication()).apply {
            createLoginSession("CU00001", 1, "asha@mail.example", "9876543210")
            setUserName("Asha Rao")
        }
    }

    @After
    fun stop() {
        System.clearProperty(Backend.PROPERTY)
        stub.stop()
    }

    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue("timed out", done())
    }

    @Test
    fun theFormPostsARequestTheStubRecords() {
        val screen = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        val cities = screen.findViewById<Spinner>(R.id.sp_city)
        idleUntil { (cities.adapter?.count ?: 0) > 1 }
        screen.findViewById<EditText>(R.id.name).setText("Asha Rao")
        cities.setSelection(3)
        screen.findViewById<EditText>(R.id.comments).setText("Two floors")
        screen.findViewById<android.view.View>(R.id.btn_order_submit).performClick()
        idleUntil { screen.isFinishing }
        assertEquals("Thank you! We will reach you soon", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("Asha Rao", "9876543210", "Two floors"), stub.requests.single().let { listOf(it["name"], it["phno"], it["comments"]) })
    }

    @Test
    fun aMissingNameIsRefused() {
        val screen = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        screen.findViewById<EditText>(R.id.name).setText(" ")
        screen.findViewById<android.view.View>(R.id.btn_order_submit).performClick()
        assertEquals("Please enter name", ShadowToast.getTextOfLatestToast())
        assertTrue(stub.requests.isEmpty())
    }
}
