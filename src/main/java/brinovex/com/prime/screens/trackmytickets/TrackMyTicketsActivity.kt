/*
 * Lists the tickets for the session's machine, switching a MultiStateView between loading,
 * content, empty and error states as TrackMyTicketsPresenter reports back through the
 * ITrackMyTicketsView callbacks. A logged-out user is handed to checkLogin and the screen
 * finishes. trackMyTickets builds the presenter and adapter and asks for the list. FragmentFilter
 * later calls filterTrackMyTicket, which reuses that presenter, so trackMyTickets must have run
 * first. The current filter lives in two string fields that are seeded into each new filter sheet,
 * and tapping a row opens DetailTicketActivity.
 */
package brinovex.com.prime.screens.trackmytickets

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import brinovex.com.prime.R
import brinovex.com.prime.common.Constants
import brinovex.com.prime.customviews.MultiStateView
import brinovex.com.prime.interfaces.IAdapterClickListener
import brinovex.com.prime.models.TrackMyTicketsRes
import brinovex.com.prime.models.TrackMyTicketsResData
import brinovex.com.prime.models.input.TrackMyTicketsIp
import brinovex.com.prime.screens.SessionManager
import brinovex.com.prime.screens.base.BaseActivity
import brinovex.com.prime.screens.base.adapter.BaseRecAdapter
import brinovex.com.prime.screens.detailticketview.DetailTicketActivity
import brinovex.com.prime.utils.toast

/**
 * Lists tickets for the session's machine and opens the filter sheet.
 */
class TrackMyTicketsActivity : BaseActivity(), ITrackMyTicketsView, IAdapterClickListener,
    View.OnClickListener {
    lateinit var trackMyTicketsList: ArrayList<TrackMyTicketsResData>
    lateinit var adapterMyIssues: BaseRecAdapter
    private var trackMyTicketsPresenter: ITrackMyTicketsPresenter? = null
    lateinit var mContext: Context
    lateinit var session: SessionManager
    private var purifierid:String? = null

    /**
     * The two defaults go to saveSelection the first time the sheet opens. They must equal the
     * sheet's button labels for a button to be pre-checked.
     */
    private var selectedTicketOption = "All"
    private var selectedTimeOption = "Last 30 days"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A non-null root makes inflate attach the layout inside BaseActivity's fragment_layout
        // container, so the findViewById calls below can find its views.
        layoutInflater
            .inflate(R.layout.activity_track_my_tickets,
                findViewById<LinearLayout>(R.id.fragment_layout))

        showBack()
        title="Track My Tickets"

        mContext = this
        session = SessionManager(mContext)
        if (session.isLoggedIn) {
            purifierid = session.machineID

            trackMyTickets()

            findViewById<Button>(R.id.error_button).setOnClickListener(this)
            findViewById<AppCompatTextView>(R.id.tv_filter).setOnClickListener(this)
            findViewById<AppCompatButton>(R.id.btn_call).setOnClickListener(this)
        } else {
            // When logged out, none of the lateinit fields or listeners are set up before the
            // activity finishes.
            session.checkLogin()
            finish()
        }
    }

    /**
     * Runs on create and on the error button's retry. Each run creates a new presenter and a new
     * adapter, so a retry starts from an empty list. All three choices are sent as empty strings
     * because the presenter applies !! to them.
     */
    private fun trackMyTickets() {
        // loading state
        findViewById<MultiStateView>(R.id.ticket_multistateview).viewState = MultiStateView.VIEW_STATE_LOADING
        trackMyTicketsPresenter = TrackMyTicketsPresenter(this)
        findViewById<RecyclerView>(R.id.rv_my_issues).layoutManager = LinearLayoutManager(context)
        adapterMyIssues =
            BaseRecAdapter(context, R.layout.item_track_my_tickets, adapterClickListener = this)
        findViewById<RecyclerView>(R.id.rv_my_issues).adapter = adapterMyIssues
        adapterMyIssues.notifyDataSetChanged()
        trackMyTicketsPresenter!!.trackMyTicketsList(TrackMyTicketsIp(session.machineID!!),"","","")

    }
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.error_button -> {
                trackMyTickets()

            }
            R.id.tv_filter->  {
                val fragmentFilter = FragmentFilter()
                // Must come before show, because FragmentFilter.onCreate reads these values back
                // from CommonUtils.
                fragmentFilter.saveSelection(selectedTicketOption,selectedTimeOption)
                fragmentFilter.show(supportFragmentManager, fragmentFilter.tag)
                fragmentFilter.isCancelable = true
            }
            R.id.btn_call ->{
                startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:01234567890")))
            }
        }
    }
    /**
     * For "30" or "90", the day count is sent as choiceTime and the field keeps the matching
     * label. For example, ("Open", "90") stores "Last 3 months" and requests ("Open", "90", "").
     * Any other value is stored as is and sent as choiceYear with an empty choiceTime. A null
     * selectedTicket throws here.
     */
    fun filterTrackMyTicket(selectedTicket: String?, selectedTime: String){
        if(selectedTime == "30" || selectedTime == "90"){
            findViewById<MultiStateView>(R.id.ticket_multistateview).viewState = MultiStateView.VIEW_STATE_LOADING
            selectedTicketOption=selectedTicket!!
            if(selectedTime== "30"){
                selectedTimeOption="Last 30 days"
            } else if(selectedTime== "90"){
                selectedTimeOption="Last 3 months"
            }
            trackMyTicketsPresenter!!.trackMyTicketsList(TrackMyTicketsIp(session.machineID!!),selectedTicket,selectedTime,"")
        } else{
            findViewById<MultiStateView>(R.id.ticket_multistateview).viewState = MultiStateView.VIEW_STATE_LOADING
            selectedTicketOption=selectedTicket!!
            selectedTimeOption=selectedTime
            trackMyTicketsPresenter!!.trackMyTicketsList(TrackMyTicketsIp(session.machineID!!),selectedTicket,"",selectedTime)
        }
    }

    override fun showTrackMyTicketsList(res: TrackMyTicketsRes) {
        // content state
        findViewById<MultiStateView>(R.id.ticket_multistateview).viewState = MultiStateView.VIEW_STATE_CONTENT

        // The state is set to content first and switched to empty when no rows arrive. Rows go
        // through adapter.addList.
        trackMyTicketsList = res.data
        if (trackMyTicketsList.isNotEmpty())
            adapterMyIssues.addList(trackMyTicketsList)
        if(trackMyTicketsList.isEmpty()) {
            // empty state
            findViewById<MultiStateView>(R.id.ticket_multistateview).viewState = MultiStateView.VIEW_STATE_EMPTY
        }
    }

    /**
     * Also receives the presenter's offline and failure messages.
     */
    override fun showMsg(message: String?) {
        // error state
        findViewById<MultiStateView>(R.id.ticket_multistateview).viewState = MultiStateView.VIEW_STATE_ERROR
        // A failure without a message shows only the error state.
        message?.let { toast(it) }
    }

    override fun adapterOnclick(
        itemData: Any,
        pos: Int,
        view: Any,
        op: String,
        date: Any
    ) {
        when {
            // Only TrackMyTicketsResData rows with op TRACK_TICKET open details. The flags are
            // passed as the string "false", not as booleans.
            itemData is TrackMyTicketsResData && view is View && op == Constants.TRACK_TICKET -> {
                val intent = Intent(mContext, DetailTicketActivity::class.java)
                intent.putExtra("ticket_id", itemData.ticket_id.toString())
                intent.putExtra("issue_type", itemData.issue_type)
                intent.putExtra("show_add_note", "false")
                intent.putExtra("show_update_popup", "false")
                intent.putExtra("show_feedback", "false")
                intent.putExtra("show_tds", "false")
                intent.putExtra("call_technician", "false")
                startActivity(intent)
            }
        }
    }
    /**
     * Every menu item, including the back arrow from showBack, finishes the screen.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        super.onOptionsItemSelected(item)
        finish()
        return true
    }
}
