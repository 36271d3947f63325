/*
 * Drives one sync run as a chain of callbacks. onCreate, or the Try again button, calls startSync,
 * and the presenter's command list lands in showBleCmdDetailsRes. sendToPurifier then runs the
 * Bluetooth exchange on a worker thread and hands the parsed reading back to the presenter, whose
 * two answers arrive in showUpdatedSyncDataRes and then showUpdatedSyncCommandsRes.
 * DatabaseHandler holds the command queue between the fetch and the send. Every path ends in
 * showOutcome, which sets synced and so decides whether the one button retries or leaves.
 */
package brinovex.com.prime.screens.sync

import android.Manifest
import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

import brinovex.com.prime.R
import brinovex.com.prime.models.SyncCommandsRes
import brinovex.com.prime.models.input.SyncCommandIP
import brinovex.com.prime.models.input.SyncCommandsUpdatedRes
import brinovex.com.prime.models.input.SyncDataIP
import brinovex.com.prime.screens.SessionManager
import brinovex.com.prime.screens.base.BaseActivity
import brinovex.com.prime.screens.dashboard.DashBoardActivity
import brinovex.com.prime.utils.Command
import brinovex.com.prime.utils.DatabaseHandler

/**
 * Bluetooth sync with the purifier. The pending commands are fetched into the local queue, sent
 * to the purifier over its Bluetooth serial link, one per line, followed by READ_COMMAND; the
 * purifier answers with one line "pump,lcs,state,current,flowlimit[,timestamp]". That reading is
 * posted, then the sent commands are marked done. Opened with source "recharge" (the payment
 * screen has closed) it goes on to the dashboard when done; otherwise it returns to its caller.
 */
class SyncActivity : BaseActivity(), ISyncView {
    lateinit var session: SessionManager
    lateinit var presenter: SyncPresenter
    lateinit var dbH: DatabaseHandler
    /**
     * Read once in onCreate; only the value "recharge" changes where leave goes.
     */
    private var source: String? = null
    private var deviceCode = ""
    /**
     * Set on the main thread from the list actually sent, before the reading is posted; it stays
     * empty when the queue was empty, which skips the mark-done call.
     */
    private var sentSequenceNos: List<Int> = emptyList()
    /**
     * True only after a finished sync; the button's click reads it, so the same button either
     * retries or leaves.
     */
    private var synced = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        layoutInflater.inflate(R.layout.activity_sync, findViewById<LinearLayout>(R.id.fragment_layout))
        showBack()
        setTitle("Sync")
        source = intent.getStringExtra("source")
        session = SessionManager(this)
        presenter = SyncPresenter(this)
        dbH = DatabaseHandler(this)
        // The listener is set before the checks below, so the button shown by an early outcome
        // already responds.
        findViewById<AppCompatButton>(R.id.btn_sync_action).setOnClickListener {
            if (synced) leave() else startSync()
        }
        // A signed-out user is handed to checkLogin and this screen closes without fetching
        // anything.
        if (!session.isLoggedIn()) {
            session.checkLogin()
            finish()
            return
        }
        if (!session.isPurifierSet()) {
            showOutcome("No purifier is linked to your account.", false)
            return
        }
        // The !! relies on isPurifierSet having passed just above.
        deviceCode = session.machineID!!
        startSync()
    }

    /**
     * Every attempt starts from the fetch, so a retry tries to reload the queue from the server
     * before sending.
     */
    private fun startSync() {
        showProgress("Getting the commands for your purifier…")
        presenter.getBleCmdDetails(deviceCode, true)
    }

    /**
     * A successful answer replaces the local queue; otherwise the commands already queued (put
     * there by the screen that opened this one) are sent.
     */
    override fun showBleCmdDetailsRes(res: SyncCommandsRes?) {
        // A failed or null answer falls through to sending whatever is already queued.
        if (res != null && res.success) {
            // Clearing first means commands the server no longer lists are not resent.
            dbH.deleteAll()
            for (item in res.body) {
                dbH.addCommand(Command(item.sequenceNo, item.command, item.status))
            }
        }
        sendToPurifier()
    }

    /**
     * Checks run in order: adapter, runtime permission, enabled, address. Each failure ends in an
     * outcome, except the permission request, which re-enters here from
     * onRequestPermissionsResult.
     */
    private fun sendToPurifier() {
        val adapter = (getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager?)?.adapter
        if (adapter == null) {
            showOutcome("This phone has no Bluetooth, so it cannot sync the purifier.", false)
            return
        }
        // BLUETOOTH_CONNECT is a runtime permission only from Android 12 (API S), so older
        // versions skip the request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.BLUETOOTH_CONNECT), REQUEST_BLUETOOTH)
            return
        }
        if (!adapter.isEnabled) {
            showOutcome("Turn on Bluetooth and try again.", false)
            return
        }
        // checkBluetoothAddress accepts only upper-case hex, so "a1:b2:c3:d4:e5:01" would fail
        // without uppercase.
        val address = session.botID?.uppercase(Locale.ROOT)
        if (address == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            showOutcome("This purifier has no Bluetooth address. Please contact support.", false)
            return
        }
        // The queue is read here and captured, so the same list is sent and later marked done even
        // if the table changes meanwhile.
        val commands = dbH.getAllCommands()
        showProgress("Connecting to your purifier…")
        // Socket connect and readLine block, so the exchange runs off the main thread. IOException
        // and SecurityException become a null reading, and the result returns through
        // runOnUiThread.
        Thread {
            val reading = try {
                exchange(adapter.getRemoteDevice(address), commands)
            } catch (e: IOException) {
                null
            } catch (e: SecurityException) {
                null
            }
            runOnUiThread {
                // The screen may have closed while the worker blocked; its views and presenter are
                // left alone then.
                if (isFinishing || isDestroyed) return@runOnUiThread
                if (reading == null) {
                    showOutcome("Could not reach your purifier. Go near it and try again.", false)
                } else {
                    // Recorded only when a reading came back, so a failed exchange never marks
                    // commands done.
                    sentSequenceNos = commands.map { it.sequenceNo }
                    showProgress("Saving your purifier's reading…")
                    presenter.updateSyncPurifierData(reading)
                }
            }
        }.start()
    }

    /**
     * Runs off the main thread: sends every command, asks for the reading and reads its line.
     */
    @SuppressLint("MissingPermission")
    private fun exchange(device: BluetoothDevice, commands: List<Command>): SyncDataIP {
        // use closes the socket on every exit, including a parse exception.
        device.createRfcommSocketToServiceRecord(SERIAL_PORT).use { socket ->
            socket.connect()
            val writer = socket.outputStream.bufferedWriter()
            for (command in commands) {
                writer.write(command.command + "\n")
            }
            // READ_COMMAND goes after all queued commands; flush pushes the buffered text out
            // before the blocking read.
            writer.write(READ_COMMAND + "\n")
            writer.flush()
            // Only the first line is read. End of stream gives null, which becomes an IOException
            // and so the could-not-reach outcome.
            val line = socket.inputStream.bufferedReader().readLine()
                ?: throw IOException("The purifier sent no reading")
            return parseReading(line)
        }
    }

    /**
     * "1,0,2,350,20" gives pump 1, lcs 0, state 2, current 350, flowlimit 20 and the phone's
     * time; a sixth field is the purifier's own timestamp.
     */
    private fun parseReading(line: String): SyncDataIP {
        val parts = line.trim().split(",").map { it.trim() }
        // Any of the first five fields that isn't an integer fails the whole reading, e.g.
        // "1,0,on,350,20"; an empty line fails the same way.
        val values = parts.take(5).map { it.toIntOrNull() ?: throw IOException("Unreadable reading: $line") }
        // take(5) doesn't fail on a short line, so this catches it: "1,0,2,350" gives four values
        // and throws.
        if (values.size < 5) throw IOException("Unreadable reading: $line")
        // A blank sixth field, as in "1,0,2,350,20,", falls back to the phone's time; fields past
        // the sixth are ignored.
        val timestamp = parts.getOrNull(5)?.takeIf { it.isNotEmpty() }
            ?: SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(Date())
        return SyncDataIP(deviceCode, values[0], values[1], values[2], values[3], values[4], timestamp)
    }

    override fun showUpdatedSyncDataRes(res: SyncCommandsUpdatedRes?) {
        if (res == null || !res.success) {
            showOutcome("Could not save your purifier's reading. Please try again.", false)
        } else if (sentSequenceNos.isEmpty()) {
            showOutcome("Your purifier is synced.", true)
        } else {
            presenter.updateSyncCommands(SyncCommandIP(deviceCode, sentSequenceNos))
        }
    }

    override fun showUpdatedSyncCommandsRes(res: SyncCommandsUpdatedRes?) {
        if (res != null && res.success) {
            // The queue is emptied only once the server confirms, so on failure the commands stay
            // queued.
            dbH.deleteAll()
            showOutcome("Your purifier is synced.", true)
        } else {
            showOutcome("The purifier got its commands, but they could not be marked done. Please try again.", false)
        }
    }

    /**
     * Presenter errors from any step end here as a retryable failure.
     */
    override fun showMsg(message: String?) {
        showOutcome(message ?: "Something went wrong. Please try again.", false)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only this screen's request code is handled. A denial or an empty result (a cancelled
        // dialog) shows an outcome instead of sending.
        if (requestCode == REQUEST_BLUETOOTH) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                sendToPurifier()
            } else {
                showOutcome("Allow Bluetooth access to sync your purifier.", false)
            }
        }
    }

    /**
     * Hiding the button while working keeps a second sync from starting alongside this one.
     */
    private fun showProgress(message: String) {
        findViewById<ProgressBar>(R.id.pb_sync).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_sync_status).text = message
        findViewById<AppCompatButton>(R.id.btn_sync_action).visibility = View.GONE
    }

    private fun showOutcome(message: String, done: Boolean) {
        synced = done
        findViewById<ProgressBar>(R.id.pb_sync).visibility = View.GONE
        findViewById<TextView>(R.id.tv_sync_status).text = message
        val button = findViewById<AppCompatButton>(R.id.btn_sync_action)
        button.text = if (done) "Done" else "Try again"
        button.visibility = View.VISIBLE
    }

    /**
     * Only the Done button calls this. With source "recharge", the dashboard becomes the only
     * activity in a new task.
     */
    private fun leave() {
        if (source == "recharge") {
            val intent = Intent(this, DashBoardActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
        }
        finish()
    }

    /**
     * The up arrow just finishes, even for source "recharge", so it skips the dashboard step that
     * leave takes.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        private const val REQUEST_BLUETOOTH = 41
        private const val READ_COMMAND = "PING"
        /**
         * Service UUID given to createRfcommSocketToServiceRecord when connecting.
         */
        private val SERIAL_PORT: UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")
    }
}
