/*
 * Runs SyncActivity with Robolectric and plays the purifier's end of its Bluetooth link through
 * the shadow socket: bytes written to inputStreamFeeder are what the screen reads, and
 * outputStreamSink collects what it sends. link must be touched before the activity starts, so the
 * adapter is enabled and BLUETOOTH_CONNECT is granted by then. The tests then compare the bytes
 * sent, the stub's command statuses and consumed reading, the local DatabaseHandler queue, and the
 * status and button texts.
 */
package brinovex.com.prime.screens.sync

import android.Manifest
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothSocket
import android.content.Intent
import java.io.IOException
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import brinovex.com.prime.R
import brinovex.com.prime.screens.LinkedCustomer
import brinovex.com.prime.screens.dashboard.DashBoardActivity
import brinovex.com.prime.utils.DatabaseHandler
import stub.backend.Command

/** The Bluetooth sync of a Bluetooth purifier, opened with source "home" or, after a payment, "recharge". */
@RunWith(RobolectricTestRunner::class)
class SyncJobsTest : LinkedCustomer("PRM000001") {
    private val app = RuntimeEnvironment.getApplication()

    /** The purifier's serial link: Robolectric hands the same socket to every device, so the test holds the purifier's end. */
    private val link: BluetoothSocket by lazy {
        // The permission is granted and the adapter enabled before any socket is made; the
        // property is lazy, so this happens only in tests that touch link.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        val adapter = app.getSystemService(BluetoothManager::class.java).adapter
        shadowOf(adapter).setEnabled(true)
        adapter.getRemoteDevice("A1:B2:C3:D4:E5:01").createRfcommSocketToServiceRecord(UUID.randomUUID())
    }

    private fun sync(source: String) = Robolectric.buildActivity(SyncActivity::class.java, Intent().putExtra("source", source)).setup().get()

    @Test
    fun pendingCommandsReachThePurifierItsReadingIsSavedAndThePaymentGoesHome() {
        // Two commands for PRM000001 with ids 1 and 2; they must be sent in that order, each
        // ending in a newline, and then PING.
        stub.commands += listOf(Command("PRM000001", 1, "SET_VALIDITY:2030-01-31"), Command("PRM000001", 2, "SET_LIMIT:600"))
        // A queue left by an earlier screen gives way to the server's.
        DatabaseHandler(app).addCommand(brinovex.com.prime.utils.Command(7, "SET_LIMIT:100", "PENDING"))
        // The purifier's reply is queued before the screen starts; its fourth field, 350, must end
        // up as the stub's consumed value.
        shadowOf(link).inputStreamFeeder.write("1,0,2,350,600\n".toByteArray())
        val screen = sync("recharge")
        until { screen.text(R.id.tv_sync_status) == "Your purifier is synced." }
        // Drains everything the screen has written so far in one read sized by available().
        val sent = shadowOf(link).outputStreamSink.let { ByteArray(it.available()).also { bytes -> it.read(bytes) } }
        assertEquals("SET_VALIDITY:2030-01-31\nSET_LIMIT:600\nPING\n", String(sent))
        assertEquals(350, stub.purifiers.getValue("PRM000001").consumed)
        assertEquals(listOf("DONE", "DONE"), stub.commands.map { it.status })
        // The local queue held command 7, and it must be empty after the sync.
        assertTrue(DatabaseHandler(app).getAllCommands().isEmpty())
        val home = screen.tap(R.id.btn_sync_action)!!
        assertEquals(DashBoardActivity::class.java.name, home.component!!.className)
        // From a recharge sync, going home starts the dashboard as a new task and clears the
        // existing one.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, home.flags)
    }

    @Test
    fun aPurifierOutOfReachShowsTheFailureAndKeepsItsCommands() {
        stub.commands += Command("PRM000001", 1, "SET_LIMIT:600")
        // Connecting throws and the socket is closed, so nothing can be exchanged; the command
        // must stay PENDING and no life-sync post may be made.
        shadowOf(link).setConnectException(IOException("read failed, socket might closed or timeout"))
        link.close()
        val screen = sync("home")
        until { screen.findViewById<android.view.View>(R.id.btn_sync_action).visibility == android.view.View.VISIBLE }
        assertEquals("Try again", screen.text(R.id.btn_sync_action))
        assertEquals("Could not reach your purifier. Go near it and try again.", screen.text(R.id.tv_sync_status))
        assertEquals("PENDING", stub.commands.single().status)
        assertTrue(stub.log.none { it.startsWith("POST /sponsor/device/life/sync") })
    }

    @Test
    fun aRefusedCommandsCallShowsItsFailure() {
        // The stub refuses commands for this unknown machine, and the screen shows the bare status
        // code 400 as its text.
        session.setMachineID("PRM000099")
        val screen = sync("home")
        until { screen.findViewById<android.view.View>(R.id.btn_sync_action).visibility == android.view.View.VISIBLE }
        assertEquals("400", screen.text(R.id.tv_sync_status))
    }
}
