package brinovex.com.prime.screens.payment

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioGroup

import androidx.appcompat.widget.AppCompatButton

import com.google.android.material.bottomnavigation.BottomNavigationView

import brinovex.com.prime.R
import brinovex.com.prime.screens.SessionManager
import brinovex.com.prime.screens.base.BaseActivity

/**
 * Lets the user pay through the other gateway after a failed payment. It takes the payment extras
 * of PaymentResponseActivity and starts that screen again with the chosen "gateWay", still in its
 * ERROR (retry) state.
 */
class PaymentGatewaySelectionActivity : BaseActivity() {

    /**
     * The gateway values PaymentResponseActivity and PrimePayment tell apart: the first pays
     * through the in-app checkout, any other value through the hosted payment screen.
     */
    private val gateways = arrayOf("RAZORPAY", "EASEBUZZ")

    lateinit var session: SessionManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        layoutInflater.inflate(R.layout.activity_payment_gateway_selection, findViewById<LinearLayout>(R.id.fragment_layout))
        showBack()
        title = "Payment Gateway"
        findViewById<BottomNavigationView>(R.id.bottom_navigation).visibility = View.GONE
        session = SessionManager(this)

        val gatewayGroup = findViewById<RadioGroup>(R.id.rg_gateway)
        // The gateway of the failed payment is preselected.
        gatewayGroup.check(if (session.paymentGateway == gateways[0]) R.id.rb_gateway_one else R.id.rb_gateway_two)

        findViewById<AppCompatButton>(R.id.btn_proceed).setOnClickListener {
            val gateWay = if (gatewayGroup.checkedRadioButtonId == R.id.rb_gateway_one) gateways[0] else gateways[1]
            // PaymentResponseActivity reads "error" for its failure event, so one is always passed.
            startActivity(
                Intent(this, PaymentResponseActivity::class.java)
                    .putExtras(intent)
                    .putExtra("status", "ERROR")
                    .putExtra("error", intent.getStringExtra("error") ?: "Payment gateway changed")
                    .putExtra("gateWay", gateWay)
            )
            finish()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
