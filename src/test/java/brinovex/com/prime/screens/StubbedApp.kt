package brinovex.com.prime.screens

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.robolectric.RuntimeEnvironment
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

    /**
     * Runs the main looper, with short pauses for network replies and the clock moved on by step each
     * round (for the screens' timers), until done; whether it got there before 10 s passed.
     */
    fun until(step: Duration = Duration.ZERO, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            if (System.currentTimeMillis() >= end) return false
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(step)
        }
        return true
    }

    /** As until, failing after 10 s. */
    fun idleUntil(done: () -> Boolean) = assertTrue("timed out", until(done = done))

    fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Clicks the view and returns the activity it started, if any. */
    fun Activity.tap(id: Int): Intent? {
        findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(this).nextStartedActivity
    }

    /** Runs the main looper, the clock moving 100 ms a round, until the app starts a screen; its Intent, or null after 10 s. */
    fun startedScreen(): Intent? {
        var next: Intent? = null
        until(Duration.ofMillis(100)) { next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity; next != null }
        return next
    }
}
