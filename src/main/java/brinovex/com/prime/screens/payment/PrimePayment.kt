/*
 * Collects payer details for a plan recharge or top-up and takes the payment through Razorpay or
 * Easebuzz, whichever gateway the session names. The amount, purifier id and recharge id come from
 * the launching intent. The name, email and phone come from the form, after validation. The
 * presenter is asked for a Razorpay order or an Easebuzz access key, and its IPaymentView
 * callbacks then open that gateway's checkout. The gateway outcome comes back through the
 * PaymentResultWithDataListener callbacks or the activity-result launcher and is reported to the
 * presenter as an order update. A MultiStateView shows the loading state while each server call is
 * pending and returns to content when a callback arrives.
 */
package brinovex.com.prime.screens.payment

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.easebuzz.payment.kit.PWECouponsActivity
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
import brinovex.com.prime.utils.CommonUtils
import brinovex.com.prime.utils.Validation
import brinovex.com.prime.utils.toast

/**
 * Acts as the view for PaymentPresenter and as Razorpay's result listener, so gateway callbacks
 * and presenter callbacks both land here.
 */
class PrimePayment : BaseActivity(), PaymentResultWithDataListener, IPaymentView {

    internal var custid: String? = null
    /**
     * Kept from the order response because onPaymentError must still name the order when it
     * reports a failed Razorpay payment.
     */
    private var rpOrderID: String? = null
    private var eventTracker: EventTracker? = null
    /**
     * Carries the gateway's failure text or Easebuzz result string to the result screen. It stays
     * null after a Razorpay success.
     */
    private var error: String? = null
    private var iPaymentPresenter: IPaymentPresenter? = null
    lateinit var ename: EditText
    lateinit var eemail: EditText
    lateinit var ephno: EditText
    lateinit var eamount: EditText
    /**
     * name, email and phno are assigned only in checkFields. Any path that reads them before a
     * successful validation throws an uninitialized lateinit error.
     */
    lateinit var name: String
    lateinit var email: String
    lateinit var phno: String
    /**
     * Holds the top-up amount as a whole-rupee string, which is parsed with toInt wherever an
     * amount is sent.
     */
    lateinit var amt: String
    private var planName: String? = null
    internal var purifierid: String? = null
    internal var rechargeid: String? = null
    internal var source: String? = null
    private var litres: String? = null
    private var validity: String? = null
    lateinit var session: SessionManager
    internal var topup: String? = null
    private var paymentResponse: String? = null
    lateinit var progress: Dialog

    /**
     * Registered as a property initializer, so the launcher exists before the activity starts, as
     * the result API requires.
     */
    private val pweActivityResultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            val data: Intent? = result.data
            if (data != null) {
                try {
                    // The kit's result string decides the status, while payment_response is JSON
                    // whose udf1, udf2 and udf3 carry the installation id, recharge id and
                    // currency.
                    val result = data.getStringExtra("result")
                    paymentResponse = data.getStringExtra("payment_response")
                    val jsonObject =
                        JSONObject(paymentResponse!!)
                    val currency = jsonObject.getString("udf3")
                    val rechargeId = jsonObject.getString("udf2")
                    // installationId is later parsed with toInt. A missing key or a non-numeric
                    // value goes to the empty catch, so no update is sent and the screen stays as
                    // it was.
                    val installationId = jsonObject.getString("udf1")
                    val transactionKey = jsonObject.getString("txnid")
                    val email = jsonObject.getString("email")
                    val phone = jsonObject.getString("phone")
                    // Stored even on success, so the result screen receives the Easebuzz result
                    // text in every case.
                    error = result
                    // Only the exact string "payment_successfull" counts as SUCCESS. Any other
                    // value, including null, becomes ERROR.
                    val status = if (result == "payment_successfull") {
                        "SUCCESS"
                    } else { "ERROR" }
                    findViewById<MultiStateView>(R.id.multistateview).viewState = MultiStateView.VIEW_STATE_LOADING
                    iPaymentPresenter?.updateOrderEaseBuzz(UpdateOrderEaseBuzzIP(amt.trim().toInt(), currency, email, installationId.toInt(), "EASEBUZZ", phone, rechargeId, status, transactionKey))
                } catch (_: Exception) { }
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflates this screen's form into the container supplied by BaseActivity's layout rather
        // than calling setContentView.
        layoutInflater.inflate(R.layout.activity_prime_payment, findViewById<LinearLayout>(R.id.fragment_layout))
        showBack()
        title = "Payment Details"
        // Assumes the caller always passes extras. The top-up value becomes both the amount sent
        // to the servers and the displayed amount.
        topup = intent.extras!!.getString("topup")
        rechargeid = intent.extras!!.getString("rechargeid")
        source = intent.extras!!.getString("source")
        purifierid = intent.extras!!.getString("deviceCode")
        Log.i("App", "rechargeid - $rechargeid topup - $topup")
        if (intent.extras != null) {
            validity = intent.extras!!.getString("validity")
            litres = intent.extras!!.getString("litres")
            planName = intent.extras!!.getString("planName")
            Log.i("App", planName!!)
        }
        session = SessionManager(this)
        val prefsDetails = session.paymentDetails

        // From here on amt, not the amount field's text, is what gets sent. The field only shows a
        // rupee-formatted copy.
        amt = topup!!

        eamount = findViewById(R.id.amount)
        eemail = findViewById(R.id.email)
        ename = findViewById(R.id.name)
        ephno = findViewById(R.id.phno)

        // Prefills the form with the details saved by the last successful checkFields call.
        ename.setText(prefsDetails[SessionManager.PAYMENT_NAME])
        ephno.setText(prefsDetails[SessionManager.PAYMENT_PHNO])
        eemail.setText(prefsDetails[SessionManager.PAYMENT_EMAIL])
        eamount.setText(CommonUtils.getRupeesSymbol(this, topup!!))
        // Removing the key listener makes the amount and purifier id fields read-only while
        // keeping them visible.
        eamount.keyListener = null

        findViewById<AppCompatEditText>(R.id.et_pid).keyListener = null
        findViewById<AppCompatEditText>(R.id.et_pid).setText(purifierid)
        // Shown while the purifier connection is checked and dismissed in showBidStatus.
        progress = CommonUtils.customProgressDialog(this, "Please wait...trying to connect to your purifier...")

        custid = session.custId

        iPaymentPresenter = PaymentPresenter(this)
        // Preloads the Razorpay checkout only when it is the configured gateway.
        if (session.paymentGateway == "RAZORPAY") {
            Checkout.preload(applicationContext)
        }
        EventTracker.initialize(applicationContext)
        eventTracker = EventTracker.getInstance()
        findViewById<AppCompatButton>(R.id.btn_confirm_payment).setOnClickListener {
            createOrderPayment()
        }

    }

    private fun createOrderPayment() {
        // Logged before validation, so a click is counted even when the form is rejected.
        eventTracker?.trackEvent("a_proceedtopaymentgateway_clicked", mapOf("gateway" to session.paymentGateway.toString()))
        if (!checkFields()) {
            return
        }
        if (session.paymentGateway == "RAZORPAY") {
            getRPOrderID()
        } else {
            initiateEaseBuzzPayment()
        }
    }

    private fun getWifiBotStatus() {
        progress.show()
        iPaymentPresenter!!.getBidStatus(BIDStatusIp(session.botID!!, session.connectivity!!))
    }

    /**
     * On a successful status the flow continues to the configured gateway. Otherwise the user must
     * choose between connecting the purifier and skipping.
     */
    override fun showBidStatus(res: BIDStatusRes) {
        // The dialog is dismissed only when the activity is not finishing.
        if (!(context as Activity).isFinishing) { progress.dismiss() }
        if (res.success) {
            if (session.paymentGateway == "RAZORPAY") {
                getRPOrderID()
            } else {
                initiateEaseBuzzPayment()
            }
        } else {
            showAlert()
        }
    }

    private fun showAlert() {

        val dialog = Dialog(context, R.style.CustomDialogThemeLightBg)
        dialog.setContentView(R.layout.dialog_logout)
        dialog.setCancelable(false)
        if (!(context as Activity).isFinishing) {
            dialog.show()
        }

        dialog.findViewById<TextView>(R.id.dialog_title).text =
            "Unable to Connect to Purifier ${session.machineID}. Please make sure it is connected to the internet."
        dialog.findViewById<TextView>(R.id.tv_success).visibility = View.GONE
        dialog.findViewById<TextView>(R.id.dialog_title).setTextColor(ContextCompat.getColor(context, R.color.colorBlack))
        dialog.findViewById<AppCompatTextView>(R.id.tv_cancel).text = "Skip For Now"
        // Skipping still starts the payment with the configured gateway, just as a successful
        // status check would.
        dialog.findViewById<AppCompatTextView>(R.id.tv_cancel).setOnClickListener {
            if (source == "TopUp") {
                eventTracker?.trackEvent("a_topup_connectfailure_skipfornow_clicked")
            } else {
                eventTracker?.trackEvent("a_recharge_connectfailure_skipfornow_clicked")
            }
            dialog.dismiss()
            if (session.paymentGateway == "RAZORPAY") {
                getRPOrderID()
            } else {
                initiateEaseBuzzPayment()
            }
        }
        dialog.findViewById<AppCompatTextView>(R.id.tv_confirm).text = "Connect Now"
        dialog.findViewById<AppCompatTextView>(R.id.tv_confirm).setOnClickListener {
            if (source == "TopUp") {
                eventTracker?.trackEvent("a_topup_connectfailure_connectnow_clicked")
            } else {
                eventTracker?.trackEvent("a_recharge_connectfailure_connectnow_clicked")
            }
            dialog.dismiss()
            // Opens the connectivity screen on top without finishing this one, so the user can
            // come back and pay.
            startActivity(Intent(this, NavigationForConnectivityActivity::class.java))
        }
    }

    /**
     * Checks run in order and stop at the first failure with a toast. trim with it <= ' ' strips
     * spaces and control characters from both ends.
     */
    private fun checkFields(): Boolean {
        if (eamount.text.toString().trim { it <= ' ' }.isEmpty()) {
            Toast.makeText(this, "Enter valid amount", Toast.LENGTH_SHORT).show()
            return false
        }
        if (eemail.text.toString().trim { it <= ' ' }.isEmpty()) {
            Toast.makeText(this, "Enter email id", Toast.LENGTH_SHORT).show()
            return false
        }
        val emailPattern = "^[-\\w_\\.+]*[-\\w_\\.]\\@([\\w]+\\.)+[\\w]+[\\w]\$"
        if (!eemail.text.toString().trim { it <= ' ' }.matches(emailPattern.toRegex())) {
            Toast.makeText(this, "please enter valid email", Toast.LENGTH_SHORT).show()
            return false
        }
        if (ename.text.toString().trim { it <= ' ' }.isEmpty()) {
            Toast.makeText(this, "Enter name", Toast.LENGTH_SHORT).show()
            return false
        }
        // Unlike the other checks, this one receives the untrimmed name.
        if (!Validation.isNameValid(ename.text.toString())) {
            Toast.makeText(
                this,
                "Name should not contain numbers or special characters",
                Toast.LENGTH_SHORT
            ).show()
            return false
        }
        // The phone is only checked for being non-empty. Its format and length are not validated.
        if (ephno.text.toString().trim { it <= ' ' }.isEmpty()) {
            Toast.makeText(this, "Enter Phone Number", Toast.LENGTH_SHORT).show()
            return false
        }
        name = ename.text.toString().trim { it <= ' ' }
        email = eemail.text.toString().trim { it <= ' ' }
        phno = ephno.text.toString().trim { it <= ' ' }

        // Saving the trimmed values lets onCreate prefill them on the next visit.
        session.setPaymentDetails(name, phno, email)
        return true
    }

    private fun getRPOrderID() {
        findViewById<MultiStateView>(R.id.multistateview).viewState =
            MultiStateView.VIEW_STATE_LOADING
        // Sends the amount in whole rupees with INR. rpStartPayment converts it to paise for the
        // checkout.
        iPaymentPresenter!!.getRPOrderId(
            GetOrderIp(
                amt.trim().toInt(), "INR", purifierid!!, rechargeid!!
            )
        )
    }

    private fun initiateEaseBuzzPayment() {
        findViewById<MultiStateView>(R.id.multistateview).viewState =
            MultiStateView.VIEW_STATE_LOADING
        // Relies on checkFields having set email, name and phno, and on the session holding an
        // installation id.
        iPaymentPresenter!!.initiatePaymentEaseBuzz(
            EaseBuzzInitiatePaymentIP(
                purifierid!!,
                email,
                "https://company.example",
                session.installationId!!,
                name, phno, rechargeid!!, "https://company.example"
            )
        )
    }

    override fun showMsg(msg: String?) {
        // Any presenter message ends the loading state before the toast is shown.
        findViewById<MultiStateView>(R.id.multistateview).viewState = MultiStateView.VIEW_STATE_CONTENT
        toast(msg!!)
    }

    override fun showRPOrderIdRes(res: GetOrderIdRes) {
        findViewById<MultiStateView>(R.id.multistateview).viewState = MultiStateView.VIEW_STATE_CONTENT
        // An empty order id only restores the form, and no checkout is opened.
        if (res.id.isNotEmpty()) {
            rpOrderID = res.id
            rpStartPayment(res.id)
        }
    }

    override fun showEaseBuzzPaymentRes(res: EaseBuzzInitiatePaymentRes) {
        findViewById<MultiStateView>(R.id.multistateview).viewState = MultiStateView.VIEW_STATE_CONTENT
        if (res.success) {
            if (res.body != null) {
                // The response body's data field is the access key handed to the Easebuzz kit.
                paymentLauncherEaseBuzz(res.body!!.data)
            }
        } else {
            toast(res.message)
        }
    }

    private fun paymentLauncherEaseBuzz(accessKey: String?) {
        val intent = Intent(baseContext, PWECouponsActivity::class.java)
        // If the kit activity is already in the task, it is brought forward instead of a second
        // instance being created.
        intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
        intent.putExtra("access_key", accessKey)
        intent.putExtra("pay_mode", "production")
        pweActivityResultLauncher.launch(intent)
    }

    private fun rpStartPayment(rpOrderId: String?) {
        val activity: Activity = this
        val checkout = Checkout()
        val amount = amt.trim().toInt()
        try {
            val options = JSONObject()
            options.put("name", name)
            options.put("currency", "INR")
            // Razorpay expects the smallest currency unit, so a top-up of "499" is sent as 49900
            // paise.
            options.put("amount", amount * 100)
            options.put("order_id", rpOrderId)
            val prefill = JSONObject()
            prefill.put("email", email)
            prefill.put("contact", phno)
            options.put("prefill", prefill)
            checkout.setImage(R.mipmap.start)
            checkout.setFullScreenDisable(false)
            // Checkout reports back through onPaymentSuccess or onPaymentError on this activity.
            // Any exception while building the options is shown as a long toast.
            checkout.open(activity, options)
        } catch (e: Exception) {
            Toast.makeText(activity, "Error in payment: " + e.message, Toast.LENGTH_LONG).show()
            e.printStackTrace()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Every menu item, including the toolbar back arrow, closes the screen.
        super.onOptionsItemSelected(item)
        finish()
        return true
    }

    override fun onPaymentSuccess(razorpayPaymentID: String?, paymentData: PaymentData?) {
        // Forwards the order id, payment id and signature from the gateway with SUCCESS so the
        // server can record the payment.
        if (razorpayPaymentID!!.isNotEmpty()) {
            findViewById<MultiStateView>(R.id.multistateview).viewState =
                MultiStateView.VIEW_STATE_LOADING
            iPaymentPresenter!!.updateRPOrderId(
                UpdateRpOrderIp(
                    paymentData!!.orderId,
                    razorpayPaymentID,
                    paymentData.signature,
                    "SUCCESS"
                )
            )
        }
    }

    override fun onPaymentError(errorCode: Int, errorDescription: String?, paymentData: PaymentData?) {
        try {
            // The description is stored before the update so the result screen can show why the
            // payment failed.
            error = errorDescription
            findViewById<MultiStateView>(R.id.multistateview).viewState = MultiStateView.VIEW_STATE_LOADING
            // The payment id and signature are sent empty, and the status text embeds the
            // gateway's description, for example "Error: Payment cancelled".
            iPaymentPresenter!!.updateRPOrderId(UpdateRpOrderIp(rpOrderID!!, "", "", "Error: $errorDescription"))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun showUpdateRPRes(res: UpdateOrderRes) {
        findViewById<MultiStateView>(R.id.multistateview).viewState =
            MultiStateView.VIEW_STATE_CONTENT
        // The status shown to the user follows the server's update response, not the gateway
        // callback.
        val status = if (res.success) {
            "SUCCESS"
        } else {
            "ERROR"
        }
        val amount = amt.trim().toInt()
        val i = Intent(this, PaymentResponseActivity::class.java)
        i.putExtra("source", source)
        i.putExtra("rechargeId", rechargeid)
        // Contact details are re-read from the form, so they match what was validated and saved.
        i.putExtra("name", ename.text.toString().trim { it <= ' ' })
        i.putExtra("email", eemail.text.toString().trim { it <= ' ' })
        i.putExtra("phone", ephno.text.toString().trim { it <= ' ' })
        i.putExtra("amount", amount.toString())
        i.putExtra("validity", validity)
        i.putExtra("litres", litres)
        i.putExtra("planName", planName)
        i.putExtra("status", status)
        // When error was never set, the fallback text is passed whatever the status.
        i.putExtra("error", error ?: "Payment Success but api returns status false")
        startActivity(i)
        // Finishing here keeps the user from returning to a form that has already been paid.
        finish()
    }

    override fun showPurifierDetailsRes(res: CustomerAppMyPlansRes) {
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the user data that Razorpay's Checkout stores, once the screen is destroyed.
        Checkout.clearUserData(this)
    }
}
