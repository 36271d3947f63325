/*
 * Launch screen that shows the system splash, requests notification permission on Android 13 and
 * later when notifications are off, then moves to the dashboard. Every path ends in
 * callNextScreen, whether the permission is granted, denied or never requested. That method waits
 * one second, sets two first-run flags in shared preferences, opens DashBoardActivity and closes
 * this screen.
 */
package brinovex.com.prime.screens

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper

import androidx.appcompat.app.AppCompatActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen

import brinovex.com.prime.R
import brinovex.com.prime.screens.dashboard.DashBoardActivity

class StartActivity : AppCompatActivity() {

    /**
     * Registered as a field so it exists before the activity starts. The result does not change
     * the flow, because both outcomes go on to the dashboard.
     */
    private val requestPermissionLauncher =
        registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { isGranted: Boolean ->
            if (isGranted) {
                callNextScreen()
            }else{
                callNextScreen()
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        val splashScreen = installSplashScreen()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_start)

        // Returning false lets the splash go away as soon as the first frame is drawn.
        splashScreen.setKeepOnScreenCondition{
            false
        }

        val notificationManagerCompat: NotificationManagerCompat = NotificationManagerCompat.from(this)
        val areNotificationsEnabled:Boolean = notificationManagerCompat.areNotificationsEnabled()
        // Below API 33 (TIRAMISU) there is no runtime notification permission, so the app goes
        // straight on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!areNotificationsEnabled){
                getNotificationPermission()
            }
            else{
                callNextScreen()
            }
        }
        else {
            callNextScreen()
        }
    }

    private fun getNotificationPermission() {
        // If notifications are off but the permission is already held, no dialog is shown.
        if (ContextCompat.checkSelfPermission(
                this, Manifest.permission.POST_NOTIFICATIONS
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            callNextScreen()
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }

    private fun callNextScreen() {
        // Runs on the main thread after 1000 ms. finish removes this screen, so pressing back from
        // the dashboard does not return here.
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed({
            showPopupFirstTime()
            startActivity(Intent(this, DashBoardActivity::class.java))
            finish()
        }, 1000)
    }

    private fun showPopupFirstTime() {
        // Both flags are written as true on every launch that reaches this point.
        val preferences = this.getSharedPreferences("DrinkPrime", MODE_PRIVATE)
        val editor = preferences.edit()
        editor.putBoolean("RanFirstTime", true)
        editor.putBoolean("WifiCheckFirstTime", true)
        editor.apply()
    }

}
