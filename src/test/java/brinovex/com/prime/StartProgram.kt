package brinovex.com.prime

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import brinovex.com.prime.network.Backend
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stub.backend.StubBackend
import java.io.File
import java.time.Duration

/**
 * Starts the app as Android would, under Robolectric, with the stub backend up and the setting
 * pointing at it: the manifest's Application, then the launcher activity, following each activity
 * it starts until it waits for the user. Prints the screen reached (its class and visible texts)
 * and writes its screenshot to target/start-screen.png. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartProgram {
    @Test
    fun start() {
        val backend = StubBackend.start()
        System.setProperty(Backend.PROPERTY, backend.url)
        try {
            val app = RuntimeEnvironment.getApplication()
            var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
            var screen: Activity? = null
            while (intent != null) {
                @Suppress("UNCHECKED_CAST")
                val type = Class.forName(intent.component!!.className) as Class<Activity>
                screen = Robolectric.buildActivity(type, intent).setup().get()
                intent = nextStartedActivity(screen)
            }
            report(screen!!)
        } finally {
            System.clearProperty(Backend.PROPERTY)
            backend.stop()
        }
    }

    /** Lets the main looper and the network run until the screen starts another one or settles. */
    private fun nextStartedActivity(screen: Activity): Intent? {
        val application = shadowOf(RuntimeEnvironment.getApplication())
        repeat(50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            Thread.sleep(20)
            (shadowOf(screen).nextStartedActivity ?: application.nextStartedActivity)?.let { return it }
        }
        return null
    }

    private fun report(screen: Activity) {
        val root = screen.window.decorView
        println("Screen: ${screen.javaClass.name}")
        visibleTexts(root).forEach { println("  $it") }
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/start-screen.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${file.absolutePath}")
    }

    private fun visibleTexts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
