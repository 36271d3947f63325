/*
 * Shows the customer's previously linked purifiers and lets them pick one to link to this session.
 * On create, the activity inflates its layout and init asks DeviceListPresenter for the list. The
 * presenter answers through showMsg or showDevicesList, which move the MultiStateView between
 * loading, error and content. An empty list or a non-OK reply sends the user straight to
 * MainActivity to add a purifier. Tapping a selected row runs checkPrime, a Volley POST whose OK
 * reply saves the purifier's details into SessionManager and opens the dashboard as a fresh task.
 */
package brinovex.com.prime.screens.devicelist

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.google.android.material.bottomnavigation.BottomNavigationView

import org.json.JSONObject

import brinovex.com.prime.R
import brinovex.com.prime.common.Constants
import brinovex.com.prime.customviews.MultiStateView
import brinovex.com.prime.eventTracking.EventTracker
import brinovex.com.prime.interfaces.IAdapterClickListener
import brinovex.com.prime.models.DeviceListRes
import brinovex.com.prime.models.DeviceListResResultData
import brinovex.com.prime.screens.MainActivity
import brinovex.com.prime.screens.SessionManager
import brinovex.com.prime.screens.base.BaseActivity
import brinovex.com.prime.screens.base.adapter.BaseRecAdapter
import brinovex.com.prime.screens.dashboard.DashBoardActivity
import brinovex.com.prime.utils.toast
import brinovex.com.prime.network.Backend

class DeviceLIstActivity : BaseActivity(), IDeviceListView, IAdapterClickListener {

    /**
     * Replaced by a new, empty adapter each time getDeviceList runs, so rows from an earlier load
     * are dropped.
     */
    lateinit var adapterDeviceLIst: BaseRecAdapter
    private var devicePresenter: IDeviceListPresenter? = null
    lateinit var mContext: Context
    lateinit var session: SessionManager
    /**
     * Assigned only by showDevicesList on an OK reply; adapterOnclick looks up the tapped purifier
     * in it.
     */
    lateinit var devicesList: ArrayList<DeviceListResResultData>
    /**
     * Copied from the session in init and sent as a form field by checkPrime.
     */
    internal var custid: String? = null
    /**
     * Taken from the optional source extra and forwarded unchanged to MainActivity.
     */
    internal var source: String? = null
    private var eventTracker: EventTracker? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The screen's own layout goes into the fragment_layout container rather than being set as
        // the content view.
        layoutInflater.inflate(R.layout.activity_device_list, findViewById<LinearLayout>(R.id.fragment_layout))

        findViewById<BottomNavigationView>(R.id.bottom_navigation).visibility = View.GONE
        title = "Previously Logged In Purifiers"
        findViewById<AppCompatTextView>(R.id.menu_toolbar_title).textSize = 20.0f
        init()

    }


    /**
     * Builds the session, presenter and tracker, reads the source extra, wires both buttons and
     * starts the load. The error button calls init again, so a retry rebuilds the presenter and
     * fetches the list again.
     */
    private fun init() {
        mContext = this@DeviceLIstActivity
        session = SessionManager(applicationContext)
        custid = session.custId
        devicePresenter = DeviceListPresenter(this)
        eventTracker = EventTracker.getInstance()

        val bundle = intent.extras
        // With no extras, source keeps its previous value, which is null on a first run.
        bundle?.let { source = it.getString("source") }

        findViewById<AppCompatTextView>(R.id.tv_new_purifier).setOnClickListener {
            // Uses the same intent as the empty-list path: an empty purifier extra, the source,
            // and DEVICE_LIST as the origin.
            startActivity(Intent(this@DeviceLIstActivity, MainActivity::class.java).putExtra("purifier", "").putExtra("source",source).putExtra(Constants.FROM_TO, Constants.DEVICE_LIST))
        }
        findViewById<Button>(R.id.error_button).setOnClickListener {
            init()
        }

        getDeviceList()


    }

    /**
     * Shows the loading state and installs an adapter with no rows, then requests the list. The
     * state changes again only when the presenter calls showMsg or showDevicesList.
     */
    private fun getDeviceList() {

        findViewById<MultiStateView>(R.id.multistateview).viewState = MultiStateView.VIEW_STATE_LOADING
        val rvDevices = findViewById<RecyclerView>(R.id.rv_devices)
        rvDevices.layoutManager = LinearLayoutManager(context)
        adapterDeviceLIst = BaseRecAdapter(context, R.layout.item_device_list, null, this)
        rvDevices.adapter = adapterDeviceLIst

        val params = HashMap<String, String>()
        // The string template turns a null customer id into the text null.
        params["custid"] = "${session.custId}"
        devicePresenter!!.deviceLIst(params)

    }

    /**
     * The presenter uses this for both the offline case and failed requests; it shows the error
     * state and also toasts the message.
     */
    override fun showMsg(string: String?) {

        findViewById<MultiStateView>(R.id.multistateview).viewState = MultiStateView.VIEW_STATE_ERROR
        toast(string!!)
    }

    override fun showDevicesList(deviceListRes: DeviceListRes) {
        // A null result or status is not equal to OK, so it takes the else branch like any other
        // status.
        if (deviceListRes.result?.status.equals("OK")) {
            findViewById<MultiStateView>(R.id.multistateview).viewState = MultiStateView.VIEW_STATE_CONTENT
            devicesList = deviceListRes.result?.data!!

            // Rows are shown only when data has at least one entry. An empty list skips this
            // screen by opening MainActivity to add a purifier.
            if (!devicesList.isNullOrEmpty()) {
                findViewById<RelativeLayout>(R.id.rl_device_list).visibility = View.VISIBLE
                adapterDeviceLIst.addList(devicesList)
            } else {

                findViewById<RecyclerView>(R.id.rv_devices).visibility = View.GONE
                findViewById<AppCompatTextView>(R.id.tv_new_purifier).visibility = View.GONE

                startActivity(Intent(this@DeviceLIstActivity, MainActivity::class.java).putExtra("purifier", "").putExtra("source",source).putExtra(Constants.FROM_TO, Constants.DEVICE_LIST))
                // finish removes this screen, so going back from MainActivity does not land on an
                // empty list.
                finish()
            }

        } else {

            findViewById<RecyclerView>(R.id.rv_devices).visibility = View.GONE
            findViewById<AppCompatTextView>(R.id.tv_new_purifier).visibility = View.GONE
            startActivity(Intent(this@DeviceLIstActivity, MainActivity::class.java).putExtra("purifier", "").putExtra("source",source).putExtra(Constants.FROM_TO, Constants.DEVICE_LIST))
            finish()
        }
    }

    /**
     * Acts only on purifier taps that carry a real View. The loop looks for the row whose
     * purifierid equals the tapped item's, and the item must be marked selected. A match clears
     * that flag, so later iterations skip and one tap starts at most one checkPrime. An unselected
     * item does nothing.
     */
    override fun adapterOnclick(itemData: Any, pos: Int, view: Any, op: String,date:Any) {
        if (itemData is DeviceListResResultData && view is View && op.equals(Constants.PURIFIER)) {

            for (devices in devicesList) {
                if (itemData.selected == true) {
                    if (devices.purifierid == itemData.purifierid) {
                        itemData.selected = false
                        var id=itemData.purifierid
                        // The map holds one entry, keyed by the literal text as written, with the
                        // tapped purifier id as its value.
                        val map= mapOf("purifier_id: " to id as Any)
                        eventTracker?.trackEvent("a_purifierconnect_clicked",map)
                        checkPrime(devices.purifierid!!)
                    }

                }
            }


        }


    }


    /**
     * Asks the backend whether purifierId belongs to this customer, using a new Volley queue on
     * each call. On status OK with present YES, it saves the referral code, city, connectivity,
     * payment details and bot id, sets the first-run flags and opens DashBoardActivity. Any other
     * present value toasts an invalid-id message. Any OK reply then calls init to reload the list;
     * other statuses, parse errors and network errors only toast.
     */
    private fun checkPrime(purifierId: String) {

        findViewById<MultiStateView>(R.id.multistateview).viewState = MultiStateView.VIEW_STATE_LOADING

        val queue = Volley.newRequestQueue(this)
        val url = Backend.route("https://purifier-portal.example/controller/checkpid.php")


        // Request a string response from the provided URL.
        val stringReq = object : StringRequest(Request.Method.POST, url,
                Response.Listener { response ->
                    // Back to content once any reply or error arrives
                    findViewById<MultiStateView>(R.id.multistateview).viewState = MultiStateView.VIEW_STATE_CONTENT
                    Log.i("PurifierApp", "Response is: ${response}")

                    try {
                        val jsonObj = JSONObject(response)
                        // A missing key or a body that is not JSON throws. The throw lands in the
                        // catch below, which says the check failed.
                        val check = jsonObj.getString("status")
                        if (check == "OK") {
                            val output = jsonObj.getJSONObject("output")
                            val present = output.getString("present")
                            if (present == "YES") {
                                // The machine id is stored before the other fields, so it stays
                                // set even if a later getString throws and the catch toasts an
                                // error.
                                session.setMachineID(purifierId)
                                val referralCode = output.getString("referralcode")
                                val city = output.getString("city")
                                session.setReferralCode(referralCode)
                                session.setPurifierCity(city)
                                session.setConnectivity(output.getString("connectivity"))
                                // A null name, phone or email is stored as null; the payment form
                                // then leaves that field empty.
                                session.setPaymentDetails(session.userDetails["name"], session.phno, session.email)

                                // The bot id is read only for BLE or WiFi; if neither holds, the
                                // stored bot id is left as it was.
                                if (session.isBLE()) {
                                    val bot_id = output.getString("botid")
                                    // 12-character bot ids are split into colon-separated pairs
                                    if (bot_id.length == 12) {
                                        val s1 = bot_id.substring(0, 2)
                                        val s2 = bot_id.substring(2, 4)
                                        val s3 = bot_id.substring(4, 6)
                                        val s4 = bot_id.substring(6, 8)
                                        val s5 = bot_id.substring(8, 10)
                                        val s6 = bot_id.substring(10)
                                        // For example, AABBCCDDEEFF becomes AA:BB:CC:DD:EE:FF; an
                                        // id of any other length is stored unchanged.
                                        val s = s1 + ":" + s2 + ":" + s3 + ":" + s4 + ":" + s5 + ":" + s6
                                        session.setBotID(s)
                                    } else {
                                        session.setBotID(bot_id)
                                    }


                                } else if (session.isWIFI()) {
                                    val bot_id = output.getString("botid")
                                    session.setBotID(bot_id)

                                }
                                showPopupFirstTime()
                                session.setGigReferrer(false)
                                val i = Intent(applicationContext, DashBoardActivity::class.java)
                                // NEW_TASK together with CLEAR_TASK drops this activity and
                                // everything below it, so going back from the dashboard does not
                                // return here.
                                i.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                                startActivity(i)

                            } else {
                                Toast.makeText(applicationContext, "purifier ID is not valid", Toast.LENGTH_SHORT).show()
                            }

                            // Runs after both the YES and the non-YES branch, reloading the list
                            // even after the dashboard has been started.
                            init()

                        } else {
                            Toast.makeText(applicationContext, "something wrong. please try again", Toast.LENGTH_SHORT).show()
                        }
                    } catch (e: Exception) {
                        Toast.makeText(applicationContext, "something wrong. please try again", Toast.LENGTH_SHORT).show()
                    }

                },
                Response.ErrorListener { error ->
                    Log.i("PurifierApp", "That didn't work!")
                    findViewById<MultiStateView>(R.id.multistateview).viewState = MultiStateView.VIEW_STATE_CONTENT
                    Toast.makeText(applicationContext, "something wrong. please try again", Toast.LENGTH_SHORT).show()
                }) {
            // Volley sends these as form-encoded POST fields. For example, ab12cd is sent as
            // AB12CD, and a null custid is sent as the text null.
            override fun getParams(): Map<String, String> {

                val map = HashMap<String, String>()

                map["purifierid"] = purifierId.toUpperCase()
                map["custid"] = "$custid"

                return map
            }
        }

        // The first argument is the initial timeout in milliseconds, here 0, with Volley's default
        // retry count and backoff multiplier.
        stringReq.retryPolicy = DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        queue.add(stringReq)

    }


    private fun showPopupFirstTime() {
        // Both flags are set to true on every successful link, and apply
        // writes them asynchronously.
        val sharedPreferences = this.getSharedPreferences("DrinkPrime", Context.MODE_PRIVATE)
        val edit = sharedPreferences.edit()
        edit.putBoolean("RanFirstTime", true)
        edit.putBoolean("WifiCheckFirstTime", true)
        edit.apply()


    }
}
