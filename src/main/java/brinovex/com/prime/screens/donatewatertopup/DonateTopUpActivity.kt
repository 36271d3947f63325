/*
 * Lists the top-up plans for the device code received in the starting intent. init hides the app
 * bar, toolbar title and bottom navigation, wires the back and retry buttons, creates the
 * presenter and requests the plans. The presenter answers through showTopUpPlansList or showMsg. A
 * tap on a plan reaches adapterOnclick, which for TOP_UP opens PrimePayment with the plan details,
 * the device code and the source "DonateWater".
 */
package brinovex.com.prime.screens.donatewatertopup

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomnavigation.BottomNavigationView

import brinovex.com.prime.R
import brinovex.com.prime.common.Constants
import brinovex.com.prime.customviews.MultiStateView
import brinovex.com.prime.interfaces.IAdapterClickListener
import brinovex.com.prime.models.RechargeDetailsDescRes
import brinovex.com.prime.screens.base.BaseActivity
import brinovex.com.prime.screens.base.adapter.BaseRecAdapter
import brinovex.com.prime.screens.payment.PrimePayment
import brinovex.com.prime.utils.toast

class DonateTopUpActivity : BaseActivity(), IDonateTopUpPlansView, IAdapterClickListener {
   lateinit var mContext: Context
    private var deviceCode: String? = null
    private var presenter: IDonateTopUpPlansPresenter? = null
    private var donateTopUpPlansListAdapter: BaseRecAdapter? = null
    /**
     * Assigned only when a successful response arrives.
     */
    lateinit var topUpPlansList : ArrayList<RechargeDetailsDescRes.Body.Topuprecharge>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Passing the container as root attaches the inflated screen to fragment_layout.
        layoutInflater.inflate(
            R.layout.activity_donate_top_up,
            findViewById<LinearLayout>(R.id.fragment_layout)
        )
        init()
    }

    private fun init() {
        mContext = this
        appbar?.visibility = View.GONE
        findViewById<AppCompatTextView>(R.id.menu_toolbar_title).visibility = View.GONE
        findViewById<BottomNavigationView>(R.id.bottom_navigation).visibility = View.GONE

        findViewById<AppCompatImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

        // A retry runs the whole of init again, so it creates a fresh presenter and adapter before
        // it requests the plans.
        findViewById<Button>(R.id.error_button).setOnClickListener {
            init()
        }
        // getTopUpPlans requires a non-null deviceCode, so the starting intent must carry the
        // "deviceCode" extra.
        if (intent.extras != null) {
            deviceCode = intent.getStringExtra("deviceCode")
        }
        presenter = DonateTopUpPlansPresenter(this)
        getTopUpPlans(deviceCode)
    }

    private fun getTopUpPlans(deviceCode: String?) {
        // The loading state is shown while the request runs. showMsg switches to the error state,
        // and a successful response to the content state.
        findViewById<MultiStateView>(R.id.multistateview).setViewState(MultiStateView.VIEW_STATE_LOADING)
        findViewById<RecyclerView>(R.id.rv_plans_list).layoutManager = LinearLayoutManager(
            context
        )
        // A new adapter is built on each call, so rows from an earlier attempt are discarded.
        donateTopUpPlansListAdapter = BaseRecAdapter(mContext, R.layout.item_donate_top_up_plans, adapterClickListener = this)
        findViewById<RecyclerView>(R.id.rv_plans_list).adapter = donateTopUpPlansListAdapter
        presenter!!.getTopUpPlans(deviceCode!!)
    }

    override fun showMsg(string: String?) {
        findViewById<MultiStateView>(R.id.multistateview).setViewState(MultiStateView.VIEW_STATE_ERROR)
        // toast needs a non-null message, and the presenter always passes text.
        toast(string!!)
    }

    override fun showTopUpPlansList(rechargeDetailsRes: RechargeDetailsDescRes) {
        // When success is false, the error state with its retry is shown.
        if (rechargeDetailsRes.success) {
            findViewById<MultiStateView>(R.id.multistateview).setViewState(MultiStateView.VIEW_STATE_CONTENT)
            topUpPlansList = rechargeDetailsRes.body.topuprecharges
            // An empty plan list still shows the content state, with no rows.
            if (topUpPlansList.isNotEmpty()){
                donateTopUpPlansListAdapter!!.addList(topUpPlansList)
            }
        } else {
            showMsg("Could not load the top-up plans. Please try again.")
        }
    }

    /**
     * Only taps on Topuprecharge items that come with a View are handled, and only the TOP_UP
     * operation starts payment; other operations are ignored.
     */
    override fun adapterOnclick(itemData: Any, pos: Int, view: Any, op: String,date: Any) {
        if (itemData is RechargeDetailsDescRes.Body.Topuprecharge && view is View) {
            if (op == Constants.TOP_UP) {
                val intent = Intent(mContext, PrimePayment::class.java)
                // Price, validity and litres are sent as strings, so PrimePayment reads them back
                // with getStringExtra.
                intent.putExtra("topup",itemData.price.toString())
                intent.putExtra("rechargeid",itemData.rechargeId)
                intent.putExtra("deviceCode",deviceCode)
                intent.putExtra("source","DonateWater")
                intent.putExtra("validity",itemData.validity.toString())
                intent.putExtra("litres",itemData.liters.toString())
                intent.putExtra("planName",itemData.planName)
                startActivity(intent)
            }

        }
    }


}
