/*
 * Collects a Wi-Fi or hotspot name and password, sends them to a setup endpoint, and moves on to a
 * connection check with the reply. onCreate inflates the form into the base layout, and init reads
 * the ssid and source extras, labels the form and wires up the presenter. A submit click validates
 * both fields, shows a progress dialog and calls WifiLoginPresenter. The presenter answers through
 * getWifiRes or showMsg, and each of these closes the dialog. A click on the header finishes the
 * screen.
 */
package brinovex.com.prime.screens.wifilogin

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.google.android.material.bottomnavigation.BottomNavigationView

import java.util.HashMap

import okhttp3.ResponseBody

import brinovex.com.prime.R
import brinovex.com.prime.screens.SessionManager
import brinovex.com.prime.screens.base.BaseActivity
import brinovex.com.prime.screens.dashboard.DashBoardActivity
import brinovex.com.prime.screens.wificooncheck.WifiConnectionCheckActivity
import brinovex.com.prime.utils.CommonUtils
import brinovex.com.prime.utils.toast

class WifiLoginActivity : BaseActivity(), IWifiLoginView, View.OnClickListener {
    
    lateinit var presenter: IWifiLoginPresenter
    lateinit var sessionManager: SessionManager
    lateinit var progressDialog: Dialog
    lateinit var ssid: String
    lateinit var source: String
    lateinit var mContext: Context
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Adds this screen's layout inside the fragment_layout container instead of replacing the
        // content view, so init must run after this to find the form views.
        layoutInflater.inflate(
            R.layout.activity_wifi_login,
            findViewById<LinearLayout>(R.id.fragment_layout)
        )
        init()
    }

    private fun  init() {
        mContext = this
        // Hides the base toolbar, title and bottom navigation so that only the form shows.
        appbar?.visibility = View.GONE
        findViewById<AppCompatTextView>(R.id.menu_toolbar_title).visibility = View.GONE
        findViewById<BottomNavigationView>(R.id.bottom_navigation).visibility = View.GONE
        val extras = intent.extras
        if (extras != null) {
            // A missing ssid leaves the name to be typed; the string template turns a missing
            // source into the text "null", so source is never null.
            ssid = extras.getString("ssid") ?: ""
            source = "${extras.getString("source")}"
        }
        when {
            // Only the exact string "Wi-Fi" picks the Wi-Fi labels; any other source, including
            // "null", becomes the header text with hotspot labels.
            source == "Wi-Fi" -> {
                findViewById<AppCompatTextView>(R.id.tv_header_name).text = "Enter Wifi Password"
                findViewById<AppCompatTextView>(R.id.tv_wifi).text = "Wi-Fi SSID"
                findViewById<AppCompatTextView>(R.id.tv_password).text = "Wi-Fi Password"
            }
            else -> {
                findViewById<AppCompatTextView>(R.id.tv_header_name).text = source
                findViewById<AppCompatTextView>(R.id.tv_wifi).text = "HotSpot Name"
                findViewById<AppCompatTextView>(R.id.tv_password).text = "HotSpot Password"
            }
        }
        sessionManager = SessionManager(mContext)
        progressDialog = CommonUtils.progressDialog(this)
        presenter = WifiLoginPresenter(this)
        // A name passed in is filled in and locked, so the user only types the password; an empty
        // one leaves the field editable.
        if (ssid.length > 0) {
            findViewById<AppCompatEditText>(R.id.et_wifi_name).setText(ssid)
            findViewById<AppCompatEditText>(R.id.et_wifi_name).isEnabled = false
        }
        findViewById<AppCompatButton>(R.id.btn_submit).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_wifi_header).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.btn_submit -> {
                when {
                    // The name is checked before the password, so with both fields empty only the
                    // name toast shows.
                    findViewById<AppCompatEditText>(R.id.et_wifi_name).text.toString().length > 0 -> {
                        when {
                            findViewById<AppCompatEditText>(R.id.et_password).text.toString().length > 0 -> setUpWifi()
                            else -> toast("Password should not be empty")
                        }
                    }
                    else -> {
                        toast("HotSpot name should not be empty")
                    }
                }
            }
            // The header acts as a back button.
            R.id.rl_wifi_header -> finish()
        }
    }

    private fun setUpWifi() {
        val map = HashMap<String,String>()
        // Trimming drops leading and trailing spaces and control characters, so " Home\n" is sent
        // as "Home"; the ssid and pass keys form the request body map.
        map["ssid"] = findViewById<AppCompatEditText>(R.id.et_wifi_name).text.toString().trim { it <= ' ' }
        map["pass"] = findViewById<AppCompatEditText>(R.id.et_password).text.toString().trim { it <= ' ' }
        // The dialog stays up until the presenter calls getWifiRes or showMsg, which both dismiss
        // it.
        progressDialog.show()
        presenter.setUpWifi(map)
    }

    /**
     * Shows a blocking notice that the purifier disconnected. Back and outside taps are disabled
     * and the dismiss icon is hidden, so Okay, which opens the dashboard and finishes this screen,
     * is the only way out.
     */
    @SuppressLint("WrongViewCast")
    private fun showAlert(){
        val confirmationDialog = Dialog(context, R.style.CustomDialogThemeLightBg)
        confirmationDialog.setContentView(R.layout.dialog_show_popup)
        confirmationDialog.setCancelable(false)
        confirmationDialog.setCanceledOnTouchOutside(false)
        val btnReadMore = confirmationDialog.findViewById(R.id.btn_read_more) as AppCompatButton
        val image_read_more_dismiss =
            confirmationDialog.findViewById(R.id.image_read_more_dismiss) as AppCompatImageView
        image_read_more_dismiss.visibility = View.INVISIBLE
        val read_text = confirmationDialog.findViewById(R.id.read_text) as AppCompatTextView
        read_text.text = "Your purifier has disconnected please go back and try again"
        btnReadMore.text = "Okay"
        btnReadMore.setOnClickListener {
            startActivity(Intent(this, DashBoardActivity::class.java))
            confirmationDialog.dismiss()
            finish()
        }
        // Skips showing when the activity is finishing, which avoids attaching a dialog to a
        // closing window.
        if (!(context as Activity).isFinishing) {
            confirmationDialog.show()
        }
    }

    override fun getWifiRes(body: ResponseBody) {
        progressDialog.dismiss()
        // string() reads the whole body into text once, and it is passed as "update" with source
        // to the check screen; finishing removes this form from the back stack.
        startActivity(Intent(this, WifiConnectionCheckActivity::class.java).putExtra("update",body.string()).putExtra("source",source))
        finish()
    }

    /**
     * Only clears the progress dialog so the form can be submitted again; res is not displayed.
     */
    override fun showMsg(res: String) {
        progressDialog.dismiss()
    }
}
