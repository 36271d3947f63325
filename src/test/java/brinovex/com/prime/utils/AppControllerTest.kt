package brinovex.com.prime.utils

import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppControllerTest {
    @Test
    fun startsAsTheManifestsApplication() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is AppController)
        assertSame(app, AppController.context)
        assertNotNull(AppController.service)
        assertNotNull(AppController.sessionManager)
    }
}
