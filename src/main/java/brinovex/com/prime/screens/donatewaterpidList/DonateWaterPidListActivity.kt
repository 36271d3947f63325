/*
 * Shows a list of water purifiers to choose from for a donation, then opens either the top-up
 * screen or the litre-donation screen for the chosen device. The activity builds a presenter and
 * asks it for the list. The presenter answers through showDonateWaterPidList or showMsg, and both
 * switch the MultiStateView out of its loading state. The "source" intent extra sets the prompt
 * text and is handed to the adapter. The adapter reports taps through adapterOnclick with an op
 * string, and that op, not source, decides which screen starts; either way the device code is
 * passed as the "deviceCode" extra.
 */
package brinovex.com.prime.screens.donatewaterpidList

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomnavigation.BottomNavigationView

import brinovex.com.prime.R
import brinovex.com.prime.common.Constants
import brinovex.com.prime.customviews.MultiStateView
import brinovex.com.prime.interfaces.IAdapterClickListener
import brinovex.com.prime.models.DonateWaterPidListRes
import brinovex.com.prime.models.DonateWaterPidListResBody
import brinovex.com.prime.screens.base.BaseActivity
import brinovex.com.prime.screens.donatelitres.DonateLitresActivity
import brinovex.com.prime.screens.donatewaterpidList.adapter.DonateWaterPidListAdapter
import brinovex.com.prime.screens.donatewatertopup.DonateTopUpActivity
import brinovex.com.prime.utils.toast

class DonateWaterPidListActivity : BaseActivity(), IDonateWaterPidListView, View.OnClickListener,
    IAdapterClickListener {
    private var donateWaterPidListAdapter: DonateWaterPidListAdapter? = null
    lateinit var presenter: IDonateWaterPidListPresenter
    lateinit var pidList: ArrayList<DonateWaterPidListResBody>
    lateinit var mContext: Context
    private var source: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The screen's layout is inflated into the base activity's fragment_layout container, so
        // the base views (appbar, toolbar title, bottom navigation) are still present and init
        // hides them.
        layoutInflater.inflate(
            R.layout.activity_donate_water_pid_list,
            findViewById<LinearLayout>(R.id.fragment_layout)
        )
        init()
    }

    /**
     * This is also the retry path from the error button, so every step here must be safe to run
     * again: the presenter and adapter are rebuilt and the list is fetched anew.
     */
    private fun init() {
        mContext = this
        appbar?.visibility = View.GONE
        findViewById<AppCompatTextView>(R.id.menu_toolbar_title).visibility = View.GONE
        findViewById<BottomNavigationView>(R.id.bottom_navigation).visibility = View.GONE
        presenter = DonateWaterPidListPresenter(this@DonateWaterPidListActivity)
        findViewById<Button>(R.id.error_button).setOnClickListener(this)
        findViewById<AppCompatButton>(R.id.btn_back).setOnClickListener(this)
        // Without extras, source stays null; any value other than "Donate Litres" gets the top-up
        // prompt.
        if (intent.extras != null)
            source = intent.getStringExtra("source")

        if (source == "Donate Litres") {
            findViewById<AppCompatTextView>(R.id.tv_choose_msg).text =
                "Please choose the water purifier for which you would like to donate litres."
        } else {
            findViewById<AppCompatTextView>(R.id.tv_choose_msg).text =
                "Please choose the water purifier you would like to top-up as part of your donation."
        }
        getDonateWaterPidList()
    }

    override fun onClick(view: View?) {
        // Only the back button and the error button are registered with this listener, so the id
        // picks one of those two.
        when (view!!.id) {
            R.id.btn_back ->
                finish()
            R.id.error_button ->
                init()
        }
    }

    private fun getDonateWaterPidList() {
        findViewById<MultiStateView>(R.id.multistateview).setViewState(MultiStateView.VIEW_STATE_LOADING)
        findViewById<RecyclerView>(R.id.rv_donate_list).layoutManager = LinearLayoutManager(this)
        // A new adapter replaces any previous one on each fetch, and it is built with the same
        // source that chose the prompt text.
        donateWaterPidListAdapter = DonateWaterPidListAdapter(mContext, source!!, this)
        // A retry runs this again, and the list keeps the divider it already has.
        if (findViewById<RecyclerView>(R.id.rv_donate_list).itemDecorationCount == 0)
            findViewById<RecyclerView>(R.id.rv_donate_list).addItemDecoration(
                DividerItemDecoration(
                    this.context,
                    DividerItemDecoration.VERTICAL
                )
            )
        findViewById<RecyclerView>(R.id.rv_donate_list).adapter = donateWaterPidListAdapter
        // The result arrives later, through showDonateWaterPidList or showMsg.
        presenter.getDonateWaterPidList("DON")
    }

    /**
     * Called for offline, HTTP and thrown errors; it clears the loading state before the toast so
     * the spinner does not stay on screen.
     */
    override fun showMsg(string: String?) {
        findViewById<MultiStateView>(R.id.multistateview).setViewState(MultiStateView.VIEW_STATE_CONTENT)
        this.toast(string!!)
    }

    /**
     * There are three outcomes. A success with items fills the adapter. A success with an empty
     * body, or a response whose success flag is false, shows the server's message in tv_empty_view
     * instead.
     */
    override fun showDonateWaterPidList(data: DonateWaterPidListRes) {
        findViewById<MultiStateView>(R.id.multistateview).setViewState(MultiStateView.VIEW_STATE_CONTENT)
        if (data.success) {
            pidList = data.body
            if (!pidList.isEmpty())
                donateWaterPidListAdapter!!.addList(pidList)
            else {
                findViewById<AppCompatTextView>(R.id.tv_empty_view).visibility = View.VISIBLE
                findViewById<AppCompatTextView>(R.id.tv_empty_view).text = data.message.toString()
            }
        } else {
            findViewById<AppCompatTextView>(R.id.tv_empty_view).visibility = View.VISIBLE
            findViewById<AppCompatTextView>(R.id.tv_empty_view).text = data.message.toString()
        }
    }

    /**
     * Clicks are ignored unless the item is a DonateWaterPidListResBody and view is a View; an op
     * other than TOP_UP or DONATE_LITRES does nothing.
     */
    override fun adapterOnclick(itemData: Any, pos: Int, view: Any, op: String, date: Any) {
        if (itemData is DonateWaterPidListResBody && view is View) {
            // Both branches pass the same device code; only the target screen differs.
            if (op == Constants.TOP_UP)
                startActivity(
                    Intent(
                        this,
                        DonateTopUpActivity::class.java
                    ).putExtra("deviceCode", itemData.device.deviceCode)
                )
            else if (op == Constants.DONATE_LITRES)
                startActivity(
                    Intent(
                        this,
                        DonateLitresActivity::class.java
                    ).putExtra("deviceCode", itemData.device.deviceCode)
                )
        }
    }
}
