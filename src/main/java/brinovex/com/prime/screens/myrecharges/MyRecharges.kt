/*
 * Shows the recharge history for the machine ID stored in the session, and lets a tap on a row
 * request an invoice resend. onCreate puts the layout into the base activity's container, checks
 * login and starts the load. The presenter answers through showMyRechargesList, showInvoice or
 * showMsg. Each of these sets the MultiStateView to content, empty or error. The error button
 * reruns the load.
 */
package brinovex.com.prime.screens.myrecharges

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import brinovex.com.prime.R
import brinovex.com.prime.common.Constants
import brinovex.com.prime.customviews.MultiStateView
import brinovex.com.prime.interfaces.IAdapterClickListener
import brinovex.com.prime.models.MyRechargesRes
import brinovex.com.prime.models.MyRechargesResOutput
import brinovex.com.prime.models.UpdateKycRes
import brinovex.com.prime.screens.SessionManager
import brinovex.com.prime.screens.base.BaseActivity
import brinovex.com.prime.screens.base.adapter.BaseRecAdapter
import brinovex.com.prime.utils.toast

class MyRecharges : BaseActivity(), IMyRechargeView, IAdapterClickListener {
    /**
     * Machine ID read from the session in onCreate and sent as purifierid with both requests.
     */
    private var purifierid: String? = null
    private var myRechargePresenter: IMyRechargePresenter? = null
    lateinit var session: SessionManager
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        // Inflates this screen into the fragment_layout container of the base layout instead of
        // calling setContentView.
        layoutInflater.inflate(R.layout.activity_my_recharges, findViewById<LinearLayout>(R.id.fragment_layout))
        showBack()
        title = "My Recharges"
        session = SessionManager(this)
        purifierid = session.getMachineID()
        myRechargePresenter = MyRechargePresenter(this)
        // The presenter is built first, but a logged-out user is handed to checkLogin and this
        // screen closes before any request is sent.
        if (!session.isLoggedIn()) {
            session.checkLogin()
            finish()
            return

        }
        getRechargeHistory()
        // Retry from the error state reruns the full load, including the loading state.
        findViewById<Button>(R.id.error_button).setOnClickListener { getRechargeHistory() }

    }


    /**
     * Each call replaces the adapter with a new one that has no list, so after a retry only rows
     * from the latest response are shown.
     */
    private fun getRechargeHistory() {
        findViewById<MultiStateView>(R.id.multistateview).setViewState(MultiStateView.VIEW_STATE_LOADING)
        findViewById<RecyclerView>(R.id.rv_my_recharge).layoutManager = LinearLayoutManager(this)
        adapterMyRecharge = BaseRecAdapter(context, R.layout.item_my_recharges,
                null, this)
        findViewById<RecyclerView>(R.id.rv_my_recharge).adapter = adapterMyRecharge
        val map: HashMap<String, String> = HashMap()
        map["purifierid"] = purifierid.toString()
        myRechargePresenter!!.getRechargeList(map)
    }


    /**
     * Every failure path from the presenter ends here, switching to the error state whose button
     * retries the load.
     */
    override fun showMsg(string: String?) {
        findViewById<MultiStateView>(R.id.multistateview).setViewState(MultiStateView.VIEW_STATE_ERROR)
        toast(string!!)
    }


    override fun showMyRechargesList(myRechargesRes: MyRechargesRes) {
        // This status match is case-sensitive, while the presenter's check ignores case.
        if (myRechargesRes.status.equals("OK")) {
            findViewById<MultiStateView>(R.id.multistateview).setViewState(MultiStateView.VIEW_STATE_CONTENT)
            myRechargeList = myRechargesRes.output!!
            // Rows are added only when present. An empty output switches to the empty state, shows
            // its own text and hides the empty button.
            if (myRechargeList.isNotEmpty()) {
                adapterMyRecharge.addList(myRechargeList)
            }
            if (myRechargeList.isEmpty()) {
                findViewById<MultiStateView>(R.id.multistateview).setViewState(MultiStateView.VIEW_STATE_EMPTY)
                findViewById<TextView>(R.id.empty_textView).text = "No Recharges Found"
                findViewById<Button>(R.id.empty_button).visibility = View.GONE
            }
        }

    }

    /**
     * Assigned from each successful response; read only after showMyRechargesList sets it.
     */
    lateinit var myRechargeList: ArrayList<MyRechargesResOutput>
    lateinit var adapterMyRecharge: BaseRecAdapter
    /**
     * A resend starts only for taps that carry a MyRechargesResOutput, a View and the MY_RECHARGES
     * op. It sends the row's invoicePdf with the machine ID, and the screen stays in the loading
     * state until a presenter callback arrives.
     */
    override fun adapterOnclick(itemData: Any, pos: Int, view: Any, op: String, date: Any) {

        if (itemData is MyRechargesResOutput && view is View) {
            if (op == Constants.MY_RECHARGES) {
                findViewById<MultiStateView>(R.id.multistateview).setViewState(MultiStateView.VIEW_STATE_LOADING)
                val map: HashMap<String, String> = HashMap()
                map["purifierid"] = purifierid.toString()
                map["invoicePdf"] = "${itemData.invoicePdf}"
                myRechargePresenter!!.sendInvoice(map)
            }
        }

    }

    /**
     * Returns to the content state. An OK status shows the confirmation toast; any other status is
     * shown as raw text.
     */
    override fun showInvoice(res: UpdateKycRes) {
        findViewById<MultiStateView>(R.id.multistateview).setViewState(MultiStateView.VIEW_STATE_CONTENT)
        if (res.status.equals("OK"))
            toast("Invoice re-sent to your email address")
        else
            toast(res.status.toString())
    }

    /**
     * Any selected menu item closes the screen and reports the event as handled.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        super.onOptionsItemSelected(item)
        finish()
        return true

    }
}
