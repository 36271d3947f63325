/*
 * Shows the outcome of a plan recharge payment and lets the user pay again through Razorpay or
 * Easebuzz. Plan, customer and status data arrive as intent extras and are held in fields that
 * every later step reads. The pay button asks the presenter for an order or an access key, and the
 * presenter's answer comes back through a show* callback that opens the gateway. For Razorpay, the
 * gateway result is reported through the presenter, and showUpdateRPRes then relaunches this
 * screen with SUCCESS or ERROR. On SUCCESS, a Wi-Fi purifier is checked through two chained
 * presenter calls, getBidStatus and then getPurifierDetails, while any other connectivity gets a
 * sync prompt at once.
 */
package brinovex.com.prime.screens.payment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.easebuzz.payment.kit.PWECouponsActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.razorpay.Checkout
import com.razorpay.PaymentData
import com.razorpay.PaymentResultWithDataListener
import org.json.JSONObject
import brinovex.com.prime.R
import brinovex.com.prime.customviews.MultiStateView
import brinovex.com.prime.eventTracking.EventTracker
import brinovex.com.prime.models.BIDStatusRes
import brinovex.com.prime.models.CustomerAppMyPlansRes
import brinovex.com.prime.models.EaseBuzzInitiatePaymentRes
import brinovex.com.prime.models.GetOrderIdRes
import brinovex.com.prime.models.UpdateOrderRes
import brinovex.com.prime.models.input.BIDStatusIp
import brinovex.com.prime.models.input.EaseBuzzInitiatePaymentIP
import brinovex.com.prime.models.input.GetOrderIp
import brinovex.com.prime.models.input.UpdateOrderEaseBuzzIP
import brinovex.com.prime.models.input.UpdateRpOrderIp
import brinovex.com.prime.screens.NavigationForConnectivityActivity
import brinovex.com.prime.screens.SessionManager
import brinovex.com.prime.screens.base.BaseActivity
import brinovex.com.prime.screens.dashboard.DashBoardActivity
import brinovex.com.prime.screens.lastnetworkconnectivity.WifiLastNetworkConnectivityActivity
import brinovex.com.prime.screens.recharge.Recharge
import brinovex.com.prime.screens.sync.SyncActivity
import brinovex.com.prime.utils.CommonUtils
import brinovex.com.prime.utils.toast

/**
 * Checkout reports Razorpay results to onPaymentSuccess and onPaymentError through
 * PaymentResultWithDataListener, and the presenter answers its requests through the IPaymentView
 * overrides.
 */
class PaymentResponseActivity : BaseActivity(), PaymentResultWithDataListener,IPaymentView {
    lateinit var mContext: Context
    /**
     * Created in onCreate with this activity as its view. Every network request goes through it,
     * and most call sites force-unwrap it, so it must be set before any click can fire.
     */
    private var iPaymentPresenter: IPaymentPresenter?=null
    lateinit var session:SessionManager
    private var email: String?=null
    private var validity: String?=null
    private var litres: String?=null
    private var phone: String?=null
    private var planName: String?=null
    private var amount: String?=null
    private  var rechargeId: String?=null
    private  var name: String?=null
    /**
     * Set only in showRPOrderIdRes, before Checkout opens, so that onPaymentError can name the
     * order it is reporting on.
     */
    private  var rpOrderID: String?=null
    /**
     * "ERROR" keeps the retry layout and "SUCCESS" switches to the confirmation layout. Any other
     * value, including null, leaves the layout as inflated.
     */
    private var status: String?=null
    private var source:String?=null
    /**
     * Starts from the "error" extra and is overwritten by the Razorpay error response or the
     * Easebuzz result string. It is then forwarded to the relaunched screen as the failure reason.
     */
    private var error:String?=null
    /**
     * Written by showBidStatus just before getPurifierDetails is requested. It is read later in
     * showPurifierDetailsRes, so that request must follow the bid status check.
     */
    private var deviceConnected: Boolean =false
    /**
     * Built as "" + lastNetwork, so a null network becomes the four-letter string "null". The
     * connect button compares against that string.
     */
    private var lastConnectedNetwork:String?=null
    /**
     * Exactly "RAZORPAY" selects the Razorpay flow. Any other value, including a session default,
     * falls through to Easebuzz.
     */
    private var paymentGateWay:String?=null
    private var eventTracker: EventTracker? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // add the actual fragment layout
        getLayoutInflater().inflate(R.layout.activity_payment_response, findViewById<LinearLayout>(R.id.fragment_layout))
        appbar?.setVisibility(View.GONE);
        findViewById<AppCompatTextView>(R.id.menu_toolbar_title).visibility = View.GONE
        findViewById<BottomNavigationView>(R.id.bottom_navigation).visibility =
            View.GONE
        mContext =this@PaymentResponseActivity
        session = SessionManager(mContext)
        iPaymentPresenter= PaymentPresenter(this)
        EventTracker.initialize(applicationContext)
        eventTracker = EventTracker.getInstance()

        val extras = intent.extras
        // With no extras every field stays null. setPaymentDetails force-unwraps amount, so every
        // launcher must pass at least "amount".
        if (extras != null){
            validity=extras.getString("validity")
            litres=extras.getString("litres")
            phone=extras.getString("phone")
            source=extras.getString("source")
            rechargeId=extras.getString("rechargeId")
            name=extras.getString("name")
            email=extras.getString("email")
            amount=extras.getString("amount")
            planName=extras.getString("planName")
            status=extras.getString("status")
            // The session's gateway choice is the fallback. For example, the relaunch in
            // showUpdateRPRes passes no "gateWay" extra, so the new screen takes the session
            // value.
            paymentGateWay=if(extras.getString("gateWay")==null){
                session.paymentGateway
            }else{
                extras.getString("gateWay")
            }
            error=extras.getString("error")



        }
        // Both calls read the fields filled from the extras above, so they must run after that
        // block.
        setPaymentStatus()
        setPaymentDetails()


        // Back goes to the Recharge screen and finishes this one, so the result screen is not left
        // on the back stack.
        findViewById<AppCompatImageView>(R.id.iv_back).setOnClickListener(View.OnClickListener {
            mContext.startActivity(Intent(mContext, Recharge::class.java))
            finish()
        })
        // Checkout is preloaded only when Razorpay will be used. onDestroy clears what it stored.
        if(paymentGateWay=="RAZORPAY"){
            Checkout.preload(applicationContext)
        }
        // Both branches only start an asynchronous request, so the tracking event below is sent
        // before any gateway opens.
        findViewById<AppCompatButton>(R.id.btn_pay_now).setOnClickListener(View.OnClickListener {
            if(paymentGateWay=="RAZORPAY")
            getRPOrderID()
            else{
                initiateEaseBuzzPayment()
            }

            eventTracker?.trackEvent("a_proceedtopaymentgateway_clicked", mapOf("gateway" to paymentGateWay!!))
        })
        // Reopens gateway selection with the same plan data and a fixed "ERROR" status, then
        // closes this screen.
        findViewById<AppCompatTextView>(R.id.tv_other).setOnClickListener(View.OnClickListener {
            eventTracker?.trackEvent("a_changepaymentgateway_clicked", mapOf("gateway" to paymentGateWay!!))
            mContext.startActivity(
                Intent(mContext, PaymentGatewaySelectionActivity::class.java)
                    .putExtra("source", source)
                    .putExtra("rechargeId", rechargeId)
                    .putExtra("name", name)
                    .putExtra("email", email)
                    .putExtra("phone", phone)
                    .putExtra("amount", amount.toString())
                    .putExtra("validity", validity)
                    .putExtra("litres", litres)
                    .putExtra("planName", planName)
                    .putExtra("status", "ERROR"))
            finish()
        })


    }

    private fun setPaymentStatus(){
        // The failure layout is the inflated default, so only the arrow changes here. error must
        // be non-null, because it is unwrapped for the event.
        if(status=="ERROR"){
            findViewById<ImageView>(R.id.downArrow).visibility = View.INVISIBLE
            eventTracker?.trackEvent("a_payment_failed", mapOf("gateway" to paymentGateWay!!,"reason" to error!!))

        }else if(status=="SUCCESS"){

            // Success replaces the failure texts and hides every payment control, so the user
            // cannot pay twice from this screen.
            findViewById<AppCompatImageView>(R.id.iv_payment_logo).setImageResource(R.drawable.ic_check_mark)
            findViewById<AppCompatTextView>(R.id.tv_payment_status).text="Payment Successful"
            findViewById<AppCompatTextView>(R.id.tv_payment_info).visibility = View.GONE
            findViewById<AppCompatTextView>(R.id.tv_payment_status).setTextColor(ContextCompat.getColor(mContext, R.color.appPositiveTextColor))
            findViewById<LinearLayout>(R.id.ll_planData).visibility = View.GONE
            findViewById<View>(R.id.view).visibility = View.GONE
            findViewById<AppCompatButton>(R.id.btn_pay_now).visibility = View.GONE
            findViewById<AppCompatTextView>(R.id.tv_other).visibility = View.GONE
            findViewById<ImageView>(R.id.downArrow).visibility = View.VISIBLE
            findViewById<AppCompatTextView>(R.id.tv_plan_info).visibility = View.VISIBLE
            // The visible arrow serves as the expanded or collapsed state. A click with the down
            // arrow showing expands the plan data, and a click with the up arrow showing collapses
            // it again.
            findViewById<LinearLayout>(R.id.ll_plan_details).setOnClickListener(View.OnClickListener {
                if(findViewById<ImageView>(R.id.downArrow).visibility == View.VISIBLE){
                    findViewById<ImageView>(R.id.downArrow).visibility = View.GONE
                    findViewById<ImageView>(R.id.upArrow).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.ll_planData).visibility = View.VISIBLE
                }else if(findViewById<ImageView>(R.id.upArrow).visibility == View.VISIBLE){
                    findViewById<ImageView>(R.id.downArrow).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.upArrow).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ll_planData).visibility = View.GONE
                    findViewById<View>(R.id.view).visibility = View.GONE
                }
            })
            // Only "WIFI" purifiers are checked online, and the loader stays up until
            // showBidStatus. Every other value is treated as Bluetooth and gets the sync prompt
            // immediately.
            if(session.connectivity=="WIFI"){
                findViewById<View>(R.id.layout_loader).visibility = View.VISIBLE
                getWifiBotStatus()
            }else{
                showRechargeIncompleteAlert("BLE")
            }
            // pendingDays must be set in the session, or this event throws. pendingLitres is sent
            // empty when the session holds none (the dashboard keeps it for litre-limited plans only).
            eventTracker?.trackEvent("a_recharge_payment_success", mapOf("pending_litres" to session.pendingLitres.orEmpty(),"pending_days" to session.pendingDays!!,"gateway" to paymentGateWay!!))

        }
    }
    /**
     * connectivity chooses the icon, texts and button target. "WIFI" leads to the connection
     * screens, and anything else leads to SyncActivity.
     */
    private fun showRechargeIncompleteAlert(connectivity:String) {
        findViewById<View>(R.id.ll_recharge_status_ble_wifi).visibility = View.VISIBLE
        findViewById<View>(R.id.ll_recharge_status_ble_wifi).setBackgroundResource(R.drawable.bg_purifier_recharge_incomplete)
        val typeIcon= if(connectivity=="WIFI") R.drawable.connectivity_recharge_incomplete else R.drawable.sync_recharge_incomplete
        findViewById<AppCompatImageView>(R.id.iv_type).setImageResource(typeIcon)
        val btnString=if(connectivity=="WIFI") "Connect Now" else "Sync Now"
        val tvInfoString=if(connectivity=="WIFI") "The purifier needs to be connected to the internet. Please move near the purifier and connect." else "You need to sync your purifier to complete the recharge. Please move near the purifier and sync."
        findViewById<AppCompatTextView>(R.id.tvPaymentInfo).setText(tvInfoString)
        findViewById<AppCompatButton>(R.id.btn_connect_sync).setText(btnString)
        findViewById<AppCompatButton>(R.id.btn_connect_sync).setOnClickListener(View.OnClickListener {
            if(connectivity=="WIFI") {
                eventTracker?.trackEvent("a_postpayment_connectnow_clicked")
                // Because of the "" + lastNetwork conversion, a purifier with no known network
                // gives "null" and the user goes to the full connectivity flow. Any real network
                // name opens the last-network screen instead.
                if (lastConnectedNetwork != "null") {
                    startActivity(
                        Intent(this, WifiLastNetworkConnectivityActivity::class.java)
                    )
                } else {
                    startActivity(
                        Intent(
                            this,
                            NavigationForConnectivityActivity::class.java
                        )
                    )
                }
            }else{
                eventTracker?.trackEvent("a_postpayment_syncnow_clicked")
                // The "recharge" source extra tells SyncActivity where it was opened from. This
                // screen finishes, unlike on the Wi-Fi branch.
                startActivity(Intent(this, SyncActivity::class.java).putExtra("source","recharge"))
                finish()
            }
        })

    }
    private fun getWifiBotStatus(){
        // Requires botID and connectivity in the session. The answer arrives in showBidStatus.
        iPaymentPresenter!!.getBidStatus(BIDStatusIp(session.botID!!,session.connectivity!!))

    }
    override fun showBidStatus(res: BIDStatusRes) {
        // The loader is touched only while the activity is alive, since the response may arrive
        // after the user has left.
        if (!(context as Activity).isFinishing) {
            findViewById<View>(R.id.layout_loader).visibility = View.GONE
        }
        // Either outcome continues to getPurifierDetails. The bid result only sets
        // deviceConnected, which decides the alert that is shown later.
        if(res.success){
            deviceConnected=true
            getPurifierDetails()

        }else{
            deviceConnected=false
            getPurifierDetails()

        }

    }
    private fun getPurifierDetails() {
        iPaymentPresenter!!.getPurifierDetails(session.machineID!!)
    }
    /**
     * Reuses the same status panel as the incomplete alert, but swaps its colours and texts, and
     * points its button at the dashboard.
     */
    private fun showRechargeCompleteAlert() {
        findViewById<View>(R.id.ll_recharge_status_ble_wifi).visibility = View.VISIBLE
        findViewById<AppCompatImageView>(R.id.iv_connect_alert).setVisibility(View.GONE)
        findViewById<View>(R.id.ll_recharge_status_ble_wifi).setBackgroundResource(R.drawable.bg_purifier_recharge_complete)
        findViewById<AppCompatImageView>(R.id.iv_type).setImageResource(R.drawable.recharge_complete)
        findViewById<AppCompatTextView>(R.id.tvPaymentStatus).setText("Recharge Complete")
        findViewById<AppCompatTextView>(R.id.tvPaymentStatus).setTextColor(ContextCompat.getColor(mContext, R.color.appPositiveTextColor))
        findViewById<AppCompatTextView>(R.id.tvPaymentInfo).setText("Please wait as it may take 5-10 mins for the new recharge validity to be updated on the purifier.")
        findViewById<AppCompatButton>(R.id.btn_connect_sync).setText("Go to Home")
        findViewById<AppCompatButton>(R.id.btn_connect_sync).setTextColor(ContextCompat.getColor(mContext, R.color.appPositiveTextColor))
        findViewById<AppCompatButton>(R.id.btn_connect_sync).setBackgroundResource(R.drawable.bg_purifier_recharge_complete)
        findViewById<AppCompatButton>(R.id.btn_connect_sync).setOnClickListener(View.OnClickListener {
            startActivity(Intent(this, DashBoardActivity::class.java))
            finish()
        })
    }

    override fun showPurifierDetailsRes(res: CustomerAppMyPlansRes) {
        // An unsuccessful response is ignored. Because showBidStatus has already hidden the
        // loader, the screen then shows no connectivity alert at all.
        if(res.success){
              val lastSyncDateTime=res.body.lastSyncDateTime
               val lastNetwork= res.body.lastNetwork
               lastConnectedNetwork= ""+lastNetwork
            if(deviceConnected==true)
              // A connected device reports its network name. A disconnected one reports the last
              // sync time under its own key, with "null" as the text when either is absent.
              eventTracker?.trackEvent("a_connection_checked", mapOf("device_connected" to true,"wifi_ssid" to  (lastNetwork?:"null")))
             else
              eventTracker?.trackEvent("a_connection_checked", mapOf("device_connected" to false,"wifi_ssid_last_connected" to (lastSyncDateTime?:"null")))
            if(deviceConnected==true){
                showRechargeCompleteAlert()
            }else{
                showRechargeIncompleteAlert("WIFI")
            }

        }
    }
    private fun setPaymentDetails(){
        findViewById<AppCompatTextView>(R.id.tv_plan_name).text=planName
        // Units are appended to the raw extras. For example, validity "30" shows as "30 days".
        findViewById<AppCompatTextView>(R.id.tv_validity).text=validity +" days"
        findViewById<AppCompatTextView>(R.id.tv_litres).text=litres +" Litres"
        // amount must be present, because it is unwrapped here for the currency formatting.
        findViewById<AppCompatTextView>(R.id.tv_amount).setText(CommonUtils.getRupeesSymbol(this,amount!!))
    }

    private fun getRPOrderID() {
        findViewById<MultiStateView>(R.id.multistateview).viewState = MultiStateView.VIEW_STATE_LOADING
        val amountTrim: String = amount!!.trim()
        // amount must be a whole number after trimming. " 499 " parses to 499, while "499.00"
        // makes toInt throw a NumberFormatException.
        val amountVal: Int = amountTrim.toInt()
        // The order is created for the current machine and recharge in INR. The reply comes back
        // in showRPOrderIdRes.
        iPaymentPresenter!!.getRPOrderId(GetOrderIp(amountVal,"INR",session.machineID!!,rechargeId!!))


    }
    override fun showRPOrderIdRes(res: GetOrderIdRes) {
        findViewById<MultiStateView>(R.id.multistateview).viewState = MultiStateView.VIEW_STATE_CONTENT
        // An empty order id clears the loader but opens nothing, so the user stays on this screen.
        if(res.id.length>0){
            rpOrderID=res.id
            rpStartPayment(res.id)
        }
    }
    private fun rpStartPayment(rpOrderId:String) {
        val activity: Activity = this
        val co = Checkout()
        val amountTrim: String = amount!!.trim()
        val amountVal: Int = amountTrim.toInt()
        try {
            val options = JSONObject()
            options.put("name", name)
            options.put("currency", "INR")
            // Razorpay amounts are in the smallest currency unit, so 499 rupees is sent as 49900
            // paise.
            options.put("amount", amountVal * 100)
            options.put("order_id", rpOrderId)
            val prefill = JSONObject()
            prefill.put("email", email)
            prefill.put("contact", phone)
            options.put("prefill", prefill)
            co.setImage(R.mipmap.start)
            co.setFullScreenDisable(false)
            // Checkout reports back through onPaymentSuccess or onPaymentError. An exception
            // thrown while building the options is only shown in a toast.
            co.open(activity, options)
        } catch (e: Exception) {
            Toast.makeText(activity, "Error in payment: " + e.message, Toast.LENGTH_LONG).show()
            e.printStackTrace()
        }
    }
    override fun onPaymentSuccess(rpPaymentId: String?, paymentData:PaymentData?) {
        // An empty payment id leaves the screen unchanged. Otherwise the order id, payment id and
        // signature from PaymentData are sent to the presenter with status SUCCESS.
        if(rpPaymentId!!.length>0){
            findViewById<MultiStateView>(R.id.multistateview).viewState = MultiStateView.VIEW_STATE_LOADING
            iPaymentPresenter!!.updateRPOrderId(UpdateRpOrderIp(paymentData!!.orderId,rpPaymentId,paymentData.signature,"SUCCESS"))
        }

    }
    override fun onPaymentError(errorCode: Int, response: String?, paymentData:PaymentData?) {
        try {
            // The response is kept in error, so the relaunched screen can log it as the failure
            // reason.
            error=response
            findViewById<MultiStateView>(R.id.multistateview).viewState = MultiStateView.VIEW_STATE_LOADING
            // The payment id and signature are blank because none exist on failure. Any exception
            // here, including a null rpOrderID, is only printed.
            iPaymentPresenter!!.updateRPOrderId(UpdateRpOrderIp(rpOrderID!!,"","","Error: "+ response))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun showMsg(msg: String?) {
        // Restores the content state so the loader does not stay up after a failed request. msg
        // must be non-null.
        findViewById<MultiStateView>(R.id.multistateview).viewState = MultiStateView.VIEW_STATE_CONTENT
        this.toast(msg!!)
    }

    override fun showUpdateRPRes(res: UpdateOrderRes) {
        findViewById<MultiStateView>(R.id.multistateview).viewState = MultiStateView.VIEW_STATE_CONTENT
        // finish followed by startActivity replaces this screen with a fresh instance that renders
        // the final status.
        finish()
        val amountTrim: String = amount!!.trim()
        // Re-parsing normalises the amount for the next screen, so " 499 " is passed on as "499".
        val amountVal: Int = amountTrim.toInt()
        // The server's success flag alone decides the new status, whatever Checkout reported.
        val statusVal=if(res.success) "SUCCESS" else "ERROR"


        startActivity(Intent(this, PaymentResponseActivity::class.java)
            .putExtra("source", source)
            .putExtra("rechargeId", rechargeId)
            .putExtra("name", name)
            .putExtra("email", email)
            .putExtra("phone", phone)
            .putExtra("amount", amountVal.toString())
            .putExtra("validity", validity)
            .putExtra("litres", litres)
            .putExtra("planName", planName)
            .putExtra("status", statusVal)
            .putExtra("error", error ?: "Payment Success but api returns status false"))
    }

    private fun initiateEaseBuzzPayment() {
        findViewById<MultiStateView>(R.id.multistateview).viewState = MultiStateView.VIEW_STATE_LOADING
        // Needs machineID and installationId in the session, and email, name, phone and rechargeId
        // from the extras. Every one is force-unwrapped.
        iPaymentPresenter!!.initiatePaymentEaseBuzz(EaseBuzzInitiatePaymentIP(
            session.machineID!!,
            email!!,
            "https://company.example",
            session.installationId!!,
            name!!,
            phone!!,
            rechargeId!!,
            "https://company.example"
        ))
    }

    override fun showEaseBuzzPaymentRes(res: EaseBuzzInitiatePaymentRes) {
        findViewById<MultiStateView>(R.id.multistateview).viewState = MultiStateView.VIEW_STATE_CONTENT
        if(res.success){
                // The body's data is used as the Easebuzz access key. A null body leaves the
                // screen unchanged.
                res.body?.let { paymentLauncherEaseBuzz(it.data) }

        }else{
            this.toast(res.message)
        }
    }
    private fun paymentLauncherEaseBuzz(accessKey: String?) {

        val intent = Intent(baseContext, PWECouponsActivity::class.java);
        // REORDER_TO_FRONT brings an existing instance of the payment activity forward instead of
        // creating a second one.
        intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
        intent.putExtra("access_key", accessKey);
        intent.putExtra("pay_mode", "production");
        pweActivityResultLauncher.launch(intent);
    }
    /**
     * Declared as a property initializer so that the launcher is registered during construction.
     * Android requires this registration before the activity reaches the STARTED state.
     */
    private val pweActivityResultLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->

        val data: Intent? = result.data

        // A null result intent, for example from a cancelled payment screen, sends no order
        // update.
        if (data != null) {
            try {
                val result: String? = data.getStringExtra("result");
                val payment_response: String? = data.getStringExtra("payment_response");

                // To convert response in json object
                val jsonObj = JSONObject(payment_response);
                // Each field is read by name with getString, which throws JSONException when a
                // field is missing. The catch below then drops the whole update.
                val udf3 =jsonObj.getString("udf3")
                val rechargeIdVal =jsonObj.getString("udf2")
                val installationIdVal =jsonObj.getString("udf1")
                val crmKey =jsonObj.getString("txnid")
                val email =jsonObj.getString("email")
                val mobile =jsonObj.getString("phone")
                error=result
                var status="ERROR"
                // Only the exact string "payment_successfull" counts as success. Every other
                // result is reported as ERROR, and that result text is kept in error.
                if(result=="payment_successfull"){
                    status="SUCCESS"
                }
                findViewById<MultiStateView>(R.id.multistateview).viewState = MultiStateView.VIEW_STATE_LOADING
                val amountVal = amount!!.trim().toInt()
                // The installation id from udf1 goes through toInt, so a non-numeric value also
                // ends in the catch and no update is sent.
                iPaymentPresenter?.updateOrderEaseBuzz(UpdateOrderEaseBuzzIP(
                    amountVal,
                    udf3,
                    email,
                    installationIdVal.toInt(),
                    "EASEBUZZ",
                    mobile,
                    rechargeIdVal,
                    status,
                    crmKey))
            } catch (e: Exception) {

            }

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        //Remove and clear preload data for payment
        Checkout.clearUserData(this)
    }
}
