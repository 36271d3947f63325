/*
 * Lets a logged-in customer link a purifier by typing or scanning its id, checks that id with the
 * backend and, on a positive reply, stores the purifier's details in the session and opens the
 * dashboard. onCreate hides the base activity's toolbar, app bar and bottom navigation, wires the
 * scan button and, for a logged-in user, reads the customer id and user details from
 * SessionManager. A scan result arrives in onActivityResult and fills the id field. connectPrime
 * checks that field and calls checkPrime, which posts the id and handles the JSON reply.
 * checkPrime and onPause share the loading state of the multi-state view.
 */
package brinovex.com.prime.screens

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.edit

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.RetryPolicy
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.zxing.integration.android.IntentIntegrator
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import com.moengage.core.MoECoreHelper

import org.json.JSONObject

import brinovex.com.prime.R
import brinovex.com.prime.common.Constants
import brinovex.com.prime.customviews.MultiStateView
import brinovex.com.prime.eventTracking.EventTracker
import brinovex.com.prime.screens.base.BaseActivity
import brinovex.com.prime.screens.dashboard.DashBoardActivity
import brinovex.com.prime.network.Backend

/**
 * The torch callbacks required by DecoratedBarcodeView.TorchListener have empty bodies; scanning
 * itself runs in ScannerActivity through IntentIntegrator.
 */
class MainActivity : BaseActivity(), DecoratedBarcodeView.TorchListener {

    /**
     * Set from the session only in the logged-in branch of onCreate; checkPrime sends it as the
     * custid parameter of each request.
     */
    internal var custid: String? = null
    private var username: String? = null
    private var photourl: String? = null
    private var source: String? = null
    private var eventTracker: EventTracker? = null
    lateinit var session: SessionManager//lateinit is just a promise that we are going to initialize it later in the line
    /**
     * Assigned only in the logged-in branch of onCreate; onActivityResult and connectPrime read
     * it, so they rely on that branch having run.
     */
    lateinit var purifieridmain: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The screen layout is inflated into the base activity's fragment_layout container rather
        // than set as the content view, so the base views stay in place and are hidden below.
        layoutInflater.inflate(R.layout.activity_main, findViewById<LinearLayout>(R.id.fragment_layout))
        toolbar!!.visibility = View.GONE
        appbar!!.visibility = View.GONE
        findViewById<BottomNavigationView>(R.id.bottom_navigation)!!.visibility = View.GONE
        eventTracker = EventTracker.instance
        val extras = intent.extras
        // source stays null without extras and becomes an empty string when extras exist but carry
        // no source; in both cases it is not "Account", so the logout UI stays visible.
        if (extras != null) {
            source = extras.getString("source") ?: ""

        }
        (findViewById<View>(R.id.ivqrcodescan) as ImageView).setOnClickListener {
            eventTracker?.trackEvent("a_purifierid_scan_clicked")
            // IntentIntegrator starts ScannerActivity for a result; the scanned text comes back
            // through onActivityResult.
            val intentIntegrator = IntentIntegrator(this@MainActivity)
            intentIntegrator.setCaptureActivity(ScannerActivity::class.java)
            intentIntegrator.initiateScan()
        }



        session = SessionManager(applicationContext)
        // A user who is not logged in is handed to session.checkLogin, and none of the fields
        // below are set.
        if (!session.isLoggedIn) {
            session.checkLogin()
        } else {
            custid = session.custId
            purifieridmain = findViewById(R.id.purifieridmain)
            val userDetails = session.userDetails
            username = userDetails["name"]
            photourl = userDetails["photourl"]
            // When opened from the account screen, the logout link, its message and the "or"
            // separator are all hidden, leaving only the connect controls.
            if (source == "Account") {
                findViewById<AppCompatTextView>(R.id.tv_logout).visibility = View.GONE
                findViewById<AppCompatTextView>(R.id.tv_message).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.rl_or).visibility = View.GONE
            } else {
                findViewById<AppCompatTextView>(R.id.tv_logout).setOnClickListener {
                    val dialog = Dialog(context,R.style.CustomDialogThemeLightBg)
                    dialog.setContentView(R.layout.dialog_logout)
                    dialog.setCancelable(true)
                    dialog.show()
                    val tv_confirm = dialog.findViewById<TextView>(R.id.tv_confirm)
                    // Confirming logs the user out of the session and of MoEngage and clears the
                    // DrinkPrime shared preferences, then dismisses the dialog.
                    tv_confirm.setOnClickListener {
                        session.logoutUser()
                        MoECoreHelper.logoutUser(context)
                        val sp = context.getSharedPreferences("DrinkPrime", Context.MODE_PRIVATE)
                        sp.edit { clear() }
                        dialog.dismiss()
                    }
                    val tv_cancel = dialog.findViewById<TextView>(R.id.tv_cancel)
                    tv_cancel.setOnClickListener { dialog.dismiss() }
                }
            }
        }
    }

    override fun onTorchOn() {

    }

    override fun onTorchOff() {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // parseActivityResult returns null for results that did not come from the scanner, and
        // those go to the superclass; a non-null result with null contents means the scan was
        // cancelled.
        val result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)
        if (result != null) {
            if (result.contents == null) {
                Toast.makeText(this, "Scan Cancelled", Toast.LENGTH_SHORT).show()
            } else {
                purifieridmain.setText(result.contents)
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Opens the new-connection URL from Constants in an app that handles ACTION_VIEW for it; the
     * view argument is not used.
     */
    fun requestPrime(view: View) {
        eventTracker?.trackEvent("a_requestnewprime_clicked")
        val url = Constants.URL_REQUEST_NEW_CONNECTION_PID_SCAN
        val i = Intent(Intent.ACTION_VIEW)
        i.data = Uri.parse(url)
        context.startActivity(i)
    }

    fun connectPrime(view: View) {
        // Empty text only shows a toast; text made only of spaces is not empty and is sent as it
        // is.
        if (purifieridmain.text.toString().isEmpty()) {
            Toast.makeText(applicationContext, "please enter a purifier id ", Toast.LENGTH_SHORT).show()
        } else {
            val purifierId = purifieridmain.text.toString()
            val metadata = mapOf("purifier_id: " to purifierId)
            eventTracker?.trackEvent("a_purifierconnect_clicked", metadata)
            checkPrime(purifierId)
        }
    }

    /**
     * Each call builds a new Volley request queue and posts the purifier id in upper case together
     * with the customer id.
     */
    internal fun checkPrime(purifierid: String) {
        // Loading is shown while the request runs. It is set back to content once any response or
        // error arrives, and in onPause.
        findViewById<MultiStateView>(R.id.multistateview).viewState = MultiStateView.VIEW_STATE_LOADING
        val queue = Volley.newRequestQueue(this@MainActivity)
        val sr = object : StringRequest(
                Request.Method.POST, Backend.route("https://backend.example/controller/checkpid.php"),
                Response.Listener { response ->
                    Log.i("Brinovex", "Response is: " + response)
                    findViewById<MultiStateView>(R.id.multistateview).viewState = MultiStateView.VIEW_STATE_CONTENT
                    try {
                        val output = JSONObject(response)
                        // Only status "OK" with present "YES" stores the purifier and opens the
                        // dashboard. A non-JSON body or a missing key throws into the catch below,
                        // which says the check failed.
                        if (output.getString("status") == "OK") {
                            val output1 = output.getJSONObject("output")
                            if (output1.getString("present") == "YES") {
                                // The id is stored as typed, while the upper-cased form was sent:
                                // "ab12" is sent as "AB12" but saved as "ab12".
                                session.machineID = purifierid
                                val referralCode = output1.getString("referralcode")
                                val purifierCity = output1.getString("city")
                                session.setReferralCode(referralCode)
                                session.setPurifierCity(purifierCity)

                                session.setConnectivity(output1.getString("connectivity"))
                                // A null name, phone or email is stored as null; the payment form
                                // then leaves that field empty.
                                session.setPaymentDetails(session.userDetails["name"], session.phno, session.email)
                                // How the bot id is stored depends on the connectivity type the
                                // session reports; with neither BLE nor Wi-Fi, botID is left
                                // unchanged.
                                if (session.isBLE) {
                                    val botid = output1.getString("botid")
                                    // For example "A1B2C3D4E5F6" becomes "A1:B2:C3:D4:E5:F6"; a
                                    // bot id of any other length is stored unchanged.
                                    if (botid.length == 12) {
                                        // format the 12-character bot id as a colon-separated MAC address
                                        val b1 = botid.substring(0, 2)
                                        val b2 = botid.substring(2, 4)
                                        val b3 = botid.substring(4, 6)
                                        val b4 = botid.substring(6, 8)
                                        val b5 = botid.substring(8, 10)
                                        val b6 = botid.substring(10, 12)
                                        session.botID = "$b1:$b2:$b3:$b4:$b5:$b6"
                                    } else {
                                        session.botID = botid
                                    }
                                } else if (session.isWIFI) {
                                    session.botID = output1.getString("botid")
                                }
                                // The dashboard starts in a new task with the old one cleared, so
                                // Back does not return to this screen.
                                session.gigReferrer = false
                                val intent = Intent(this@MainActivity, DashBoardActivity::class.java)
                                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                                startActivity(intent)
                            } else {

                                //purifier id is not valid
                                Toast.makeText(applicationContext, "purifier ID is not Active/Uninstalled", Toast.LENGTH_SHORT).show()
                            }
                        } else {
                            // Any status other than "OK" ends here, with the same message as a
                            // network error.
                            Toast.makeText(applicationContext, "something wrong. please try again", Toast.LENGTH_SHORT).show()
                        }
                    } catch (e: Exception) {
                        Toast.makeText(applicationContext, "something wrong. please try again", Toast.LENGTH_SHORT).show()
                    }
                },
                Response.ErrorListener {
                    Log.i("Brinovex", "That didn't work!")
                    findViewById<MultiStateView>(R.id.multistateview).viewState = MultiStateView.VIEW_STATE_CONTENT
                    Toast.makeText(applicationContext, "something wrong. please try again", Toast.LENGTH_SHORT).show()
                }) {
            // Volley calls getParams when it builds the POST body, which it sends form-encoded.
            override fun getParams(): Map<String, String> {
                val params: MutableMap<String, String> = HashMap()
                params["purifierid"] = purifierid.toUpperCase()
                params["custid"] = custid.toString()
                return params
            }
        }
        val socketTimeout = 0
        // Retries use Volley's default retry count and backoff multiplier.
        val policy: RetryPolicy = DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        sr.retryPolicy = policy
        queue.add(sr)
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onPause() {
        super.onPause()
        // Leaving the screen resets the content state, so a loading view is not still showing on
        // return.
        findViewById<MultiStateView>(R.id.multistateview).viewState = MultiStateView.VIEW_STATE_CONTENT
    }
}
