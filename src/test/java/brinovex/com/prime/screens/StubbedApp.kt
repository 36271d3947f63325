package brinovex.com.prime.screens

import android.os.Looper
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.robolectric.Shadows.shadowOf

import brinovex.com.prime.network.Backend
import stub.backend.StubBackend

/** The stub backend a test runs the app against: started, and the app pointed at it, before each test; stopped after. */
abstract class StubbedApp {
    lateinit var stub: StubBackend

    @Before
    fun startStub() {
        stub = StubBackend.start()
        System.setProperty(Backend.PROPERTY, stub.url)
    }

    @After
    fun stopStub() {
        System.clearProperty(Backend.PROPERTY)
        stub.stop()
    }

    /** Runs the main looper, with short pauses for network replies, until done; fails after 10 s. */
    fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue("timed out", done())
    }
}
