/*
 * Shows a QR scanning view and hands camera handling and decoding to a CaptureManager. Each
 * lifecycle callback is forwarded to that manager after the framework call, so the manager must be
 * created in onCreate before any of those callbacks run.
 */
package brinovex.com.prime.screens

import android.os.Bundle
import android.view.KeyEvent
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.journeyapps.barcodescanner.CaptureManager
import com.journeyapps.barcodescanner.DecoratedBarcodeView

import brinovex.com.prime.R

class ScannerActivity : AppCompatActivity(), DecoratedBarcodeView.TorchListener {
    private lateinit var barcodeScannerView: DecoratedBarcodeView
    private lateinit var capture: CaptureManager
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scanner)

        barcodeScannerView = findViewById<View>(R.id.zxing_barcode_scanner) as DecoratedBarcodeView
        barcodeScannerView.setStatusText("Place a Qrcode inside the viewfinder rectangle to scan it.")
        capture = CaptureManager(this, barcodeScannerView)
        // Reads scan options from the launching intent and restores earlier state when
        // savedInstanceState is non-null; decode then begins scanning.
        capture.initializeFromIntent(intent, savedInstanceState)
        capture.decode()
    }

    override fun onResume() {
        super.onResume()
        capture.onResume()
    }

    override fun onPause() {
        super.onPause()
        capture.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        capture.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        capture.onSaveInstanceState(outState)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The scanner view gets the first chance at each key press; only keys it does not consume
        // reach the default handling.
        return barcodeScannerView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event)
    }

    override fun onTorchOn() {

    }

    override fun onTorchOff() {

    }
}
