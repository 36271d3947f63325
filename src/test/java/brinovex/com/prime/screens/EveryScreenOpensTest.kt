/*
 * Builds every activity listed in the manifest under Robolectric, each with its entry from the
 * extras table, after signIn has put a customer, a purifier and a session into the stub app. Each
 * build runs setup and then idles the main looper. Any throwable becomes a line naming the
 * activity, so one run reports all failures together in the final assertion. putExtras turns the
 * table's values into intent extras of the matching type.
 */
package brinovex.com.prime.screens

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import brinovex.com.prime.common.Constants
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import stub.backend.Customer
import java.time.Duration

/** Every activity of the manifest opens, with the extras its callers put, for a signed-in customer. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EveryScreenOpensTest : StubbedApp() {

    @Before
    fun signIn() {
        // Adds the customer to the stub and makes it the owner of PID, the purifier the session
        // names below.
        val customer = Customer(1, PHONE, "Asha Rao", "asha@mail.example").apply { flag = "HOME" }
        stub.customers += customer
        stub.purifiers.getValue(PID).owner = customer.userId
        SessionManager(RuntimeEnvironment.getApplication()).apply {
            createLoginSession(customer.userId, customer.id, customer.email, PHONE)
            setName(customer.name)
            setMachineID(PID)
            setConnectivity("BLE")
            // An upper-case address that passes BluetoothAdapter.checkBluetoothAddress, so
            // SyncActivity gets past its address check.
            setBotID("A1:B2:C3:D4:E5:01")
            setSubscriberReferrerCheck(true)
            setCustomerWelcomeCheck(true)
        }
    }

    @Test
    fun everyActivityOpens() {
        val app = RuntimeEnvironment.getApplication()
        val activities = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_ACTIVITIES).activities!!
        // mapNotNull keeps one "name: error" string per failing activity; a screen that opens
        // yields null and is dropped.
        val failures = activities.mapNotNull { info ->
            val intent = Intent().setClassName(app, info.name).putExtras(extras[info.name.substringAfterLast('.')] ?: emptyMap())
            try {
                @Suppress("UNCHECKED_CAST")
                Robolectric.buildActivity(Class.forName(info.name) as Class<Activity>, intent).setup()
                // Two seconds of looper time run inside the try, so work the screen posts after
                // setup also counts toward its result.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
                null
            } catch (e: Throwable) {
                info.name + ": " + e
            }
        }
        assertEquals(emptyList<String>(), failures)
    }

    /**
     * Int and ArrayList values keep their type, and anything else is put as its string. So
     * "taskId" to 1 is an int extra, while "show_tds" to "false" stays a String.
     */
    private fun Intent.putExtras(values: Map<String, Any>): Intent = apply {
        values.forEach { (key, value) ->
            when (value) {
                is Int -> putExtra(key, value)
                is ArrayList<*> -> putExtra(key, value)
                else -> putExtra(key, value.toString())
            }
        }
    }

    private companion object {
        /**
         * Writes a 4 by 4 PNG into the cache directory and returns the file, which
         * UploadScreenshotActivity receives as a file Uri.
         */
        fun screenshot() = java.io.File(RuntimeEnvironment.getApplication().cacheDir, "shot.png").apply {
            val bitmap = android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
            outputStream().use { bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }
        }

        const val PHONE = "9876543210"
        const val PID = "PRM000001"
        /**
         * Shared by the three payment screens. It carries both rechargeid and rechargeId, so
         * either key gives R30.
         */
        val payment = mapOf("source" to "recharge", "rechargeid" to "R30", "rechargeId" to "R30", "topup" to "0",
            "deviceCode" to PID, "validity" to "30", "litres" to "300", "planName" to "Monthly", "name" to "Asha Rao",
            "email" to "asha@mail.example", "phone" to PHONE, "amount" to "499", "status" to "FAILED", "error" to "cancelled",
            "gateWay" to "RAZORPAY")
        /**
         * A getter, so the map is rebuilt and screenshot() rewrites its file on every read, which
         * here is once per manifest activity. SyncActivity gets source "home", so its leave never
         * goes to the dashboard.
         */
        val extras: Map<String, Map<String, Any>> get() = mapOf(
            "PopUpUrlActivity" to mapOf("url" to "http://127.0.0.1/water_purifier_faq"),
            "MainActivity" to mapOf("source" to "Account", "purifier" to "", Constants.FROM_TO to Constants.DEVICE_LIST),
            "DetailTicketActivity" to mapOf("ticket_id" to "1001", "issue_type" to "Leak", "call_technician" to "false",
                "show_add_note" to "true", "show_feedback" to "false", "show_tds" to "false", "show_update_popup" to "false"),
            "DonateLitresActivity" to mapOf("deviceCode" to "PRM000006"),
            "DonateWaterPidListActivity" to mapOf("source" to "Donate Litres"),
            "DonateTopUpActivity" to mapOf("deviceCode" to "PRM000006"),
            "GigOrSubscriberActivity" to mapOf("source" to "signup", Constants.PHONE to PHONE),
            "SignUpActivity" to mapOf(Constants.PHONE to PHONE),
            "OTPVerification" to mapOf(Constants.PHONE to PHONE),
            "PaymentGatewaySelectionActivity" to payment,
            "PaymentResponseActivity" to payment,
            "PrimePayment" to payment,
            "PurifierDetailsActivity" to mapOf("owner" to "Asha Rao"),
            "RaiseTicketSubItemActivity" to mapOf("issue" to "Purifier not working"),
            "ReportIssueActivity" to mapOf("issue" to "Leakage"),
            "SyncActivity" to mapOf("source" to "home"),
            "UploadScreenshotActivity" to mapOf("taskId" to 1, "imagesPath" to arrayListOf(Uri.fromFile(screenshot()))),
            "WifiNetworksActivity" to mapOf("networks" to arrayListOf("HomeNet", "Office")),
            "WifiConnectionCheckActivity" to mapOf("source" to "Wi-Fi"),
            "WifiLandingActivity" to mapOf("from" to "home"),
            "WifiLoginActivity" to mapOf("source" to "Wi-Fi", "ssid" to "HomeNet"),
            "WifiNetworkValidationsActivity" to mapOf("source" to "Wi-Fi"),
            "NavigationForConnectivityActivity" to mapOf("from" to "home"),
        )
    }
}
