package brinovex.com.prime.screens.login

import android.os.Looper
import brinovex.com.prime.apipresenter.RestApi
import brinovex.com.prime.models.SignUpRes
import brinovex.com.prime.utils.AppController
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.net.InetSocketAddress

/** A presenter's request through ApiResponsePresenter and back to its view, against a loopback server. */
@RunWith(RobolectricTestRunner::class)
class LoginPresenterTest {
    private lateinit var server: HttpServer
    private val requests = mutableListOf<String>()
    private var sent: SignUpRes? = null
    private var message: String? = null
    private val view = object : ILoginView {
        override fun showSendOtpRes(res: SignUpRes) { sent = res }
        override fun showMsg(string: String?) { message = string }
    }

    @Before
    fun startServer() {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            requests += exchange.requestMethod + " " + exchange.requestURI.path
            val phone = exchange.requestURI.path.substringAfterLast('/')
            val (code, body) = if (phone.length == 10) 200 to """{"body":"","message":"OTP sent to $phone","success":true}"""
                else 400 to "invalid phone number"
            val bytes = body.toByteArray()
            exchange.sendResponseHeaders(code, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
        AppController.service = Retrofit.Builder()
            .baseUrl("http://127.0.0.1:${server.address.port}/")
            .addConverterFactory(GsonConverterFactory.create())
            .build().create(RestApi::class.java)
    }

    @After
    fun stopServer() = server.stop(0)

    private fun awaitAnswer() {
        val end = System.currentTimeMillis() + 10_000
        while (sent == null && message == null && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun sendOtpReachesTheViewWithTheServersAnswer() {
        LoginPresenter(view).sendOTP("9876543210")
        awaitAnswer()
        assertEquals(listOf("PUT /auth/auth/send_otp/v2/9876543210"), requests)
        assertEquals("OTP sent to 9876543210", sent!!.message)
        assertNull(message)
    }

    @Test
    fun anErrorStatusShowsTheErrorBody() {
        LoginPresenter(view).sendOTP("123")
        awaitAnswer()
        assertNull(sent)
        assertEquals("invalid phone number", message)
    }
}
