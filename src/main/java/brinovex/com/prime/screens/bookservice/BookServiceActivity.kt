/*
 * Shows the free-service booking slots for the signed-in user's machine and books the slot the
 * user taps. The activity creates a BookSlotsPresenter with itself as the view. It sends requests
 * through the presenter and gets results back through the IBookServiceView callbacks, switching a
 * MultiStateView between loading, content, empty and error. A tapped slot arrives via
 * adapterOnclick, which turns its times into a label and calls bookSlot; a successful booking
 * shows a dialog that leads to the dashboard. The session must hold a login, machine id, phone and
 * customer id, since several are read with !!.
 */
package brinovex.com.prime.screens.bookservice

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import brinovex.com.prime.R
import brinovex.com.prime.common.Constants
import brinovex.com.prime.commonadapter.BookServiceAdapter
import brinovex.com.prime.customviews.MultiStateView
import brinovex.com.prime.interfaces.IAdapterClickListener
import brinovex.com.prime.models.BookIssueRes
import brinovex.com.prime.models.BookingSlotsRes
import brinovex.com.prime.models.BookingSlotsResBody
import brinovex.com.prime.models.BookingSlotsResBodyData
import brinovex.com.prime.models.DuplicateTicketTrackRes
import brinovex.com.prime.models.input.BookIssueIp
import brinovex.com.prime.screens.SessionManager
import brinovex.com.prime.screens.base.BaseActivity
import brinovex.com.prime.screens.dashboard.DashBoardActivity
import brinovex.com.prime.screens.detailticketview.DetailTicketActivity
import brinovex.com.prime.screens.trackmytickets.TrackMyTicketsActivity

class BookServiceActivity :BaseActivity(), IBookServiceView, IAdapterClickListener {

    /**
     * Holds the body of the last successful slots response; being lateinit, reading it before
     * showBookingSlots succeeds throws.
     */
    lateinit var slotsList: ArrayList<BookingSlotsResBody>
    /**
     * Set to this in init and handed to the adapter.
     */
    lateinit var mContext: Context
    /**
     * Replaced with a new, empty adapter on every getBookingSlots call, so a reload never keeps
     * earlier rows.
     */
    private var slotsAdapter: BookServiceAdapter? = null
    /**
     * Created in init; every request goes through it and every result returns through this
     * activity's IBookServiceView methods.
     */
    private var bookSlotsPresenter: IBookServicePresenter? = null
    lateinit var session: SessionManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflates the screen into the fragment_layout container rather than replacing the content
        // view; init must run after this because it looks up views inside the inflated layout.
        layoutInflater.inflate(R.layout.activity_book_service, findViewById<LinearLayout>(R.id.fragment_layout))
        showBack()
        setTitle("Book Free Service")
        init()
    }

    private fun init() {
        mContext=this
        session = SessionManager(applicationContext)
        bookSlotsPresenter = BookSlotsPresenter(this)
        // The error button reruns the whole of init, which rebuilds the session and presenter and
        // repeats the login check and slot request.
        findViewById<Button>(R.id.error_button).setOnClickListener { init() }
        // A logged-out user is handed to checkLogin and this screen closes without requesting
        // slots.
        if (!session.isLoggedIn()) {
            session.checkLogin()
            finish()
        }else {
            getBookingSlots()
        }
    }

    private fun getBookingSlots() {
        findViewById<RecyclerView>(R.id.rv_book_service).layoutManager = LinearLayoutManager(this)
        slotsAdapter = BookServiceAdapter(mContext, listener = this)
        findViewById<RecyclerView>(R.id.rv_book_service).adapter=slotsAdapter

        // Throws NullPointerException if the session has no machine id; the job tag "General
        // Service" is the same issue type sent with bookings.
        val deviceCode= session.getMachineID()!!
        bookSlotsPresenter!!.getIssueSlots(deviceCode, "General Service")
    }

    /**
     * Used for no-connection, HTTP-code and failed-booking messages; unlike the empty state it
     * makes empty_button visible.
     */
    override fun showMsg(string: String) {
        findViewById<MultiStateView>(R.id.multistateview).viewState = MultiStateView.VIEW_STATE_ERROR
        findViewById<TextView>(R.id.empty_textView).text = string
        findViewById<Button>(R.id.empty_button).visibility=View.VISIBLE
    }

    override fun showBookingSlots(res: BookingSlotsRes) {
        findViewById<MultiStateView>(R.id.multistateview).viewState = MultiStateView.VIEW_STATE_CONTENT
            // A failed response goes to the empty state with the server message and hides the
            // button; a successful but empty list leaves the content state with no rows.
            if(res.success){
                slotsList= res.body
                if(slotsList!=null && !slotsList.isEmpty())
                     slotsAdapter!!.addList(slotsList)
            }else{
                findViewById<MultiStateView>(R.id.multistateview).viewState = MultiStateView.VIEW_STATE_EMPTY
                findViewById<TextView>(R.id.empty_textView).text = res.message
                findViewById<Button>(R.id.empty_button).visibility=View.GONE
            }
    }

    /**
     * Shows loading until duplicateTicketCheckRes switches back to content; mode 1 matches the
     * booking request.
     */
    private fun getPopUp(){
        findViewById<MultiStateView>(R.id.multistateview).viewState = MultiStateView.VIEW_STATE_LOADING
        val deviceCode= session.getMachineID()
        val phno= session.getPhno()
        bookSlotsPresenter!!.duplicateTicketCheck(BookIssueIp(issuetype = "General Service",
            purifierid = deviceCode, phone= phno, mode = 1) )
    }

    override fun duplicateTicketCheckRes(res: DuplicateTicketTrackRes) {
        findViewById<MultiStateView>(R.id.multistateview).viewState = MultiStateView.VIEW_STATE_CONTENT
        // Reloading here creates a fresh adapter, so rows shown before the check are dropped and
        // requested again.
        getBookingSlots()
        // Only the exact, case-sensitive value "YES" opens the popup; any other value just leaves
        // the reloaded list.
        if(res.popup.contentEquals("YES")){
            showPopUpToSubmit(res)
        }
    }

    private fun showPopUpToSubmit(res: DuplicateTicketTrackRes) {
        // context is cast to Activity below, so it must be one; the dialog is shown only if that
        // activity is not finishing, though its views are filled in either way.
        val dialog = Dialog(context, R.style.CustomDialogThemeLightBg)

        dialog.setContentView(R.layout.layout_popup_report_ticket)
        // Back presses cannot close it, so only its two buttons dismiss it.
        dialog.setCancelable(false)
        if (!(context as Activity).isFinishing)
            dialog.show()

        val message = dialog.findViewById<AppCompatTextView>(R.id.message)
        val btnOkay = dialog.findViewById<AppCompatButton>(R.id.btn_okay)
        val btnCancel = dialog.findViewById<AppCompatButton>(R.id.btn_cancel)

        message.text = res.message
        btnOkay.setOnClickListener {
            // With no issue type the user goes to the ticket list; otherwise to that ticket's
            // detail screen, with every action flag passed as the string "false".
            if (res.issue_type.isNullOrEmpty()) {
                startActivity(Intent(this, TrackMyTicketsActivity::class.java))
                dialog.dismiss()
            } else{
                startActivity(Intent(this, DetailTicketActivity::class.java)
                    .putExtra("ticket_id", "${res.ticket_id}")
                    .putExtra("issue_type", res.issue_type)
                    .putExtra("show_add_note", "false")
                    .putExtra("show_update_popup", "false")
                    .putExtra("show_feedback", "false")
                    .putExtra("show_tds", "false")
                    .putExtra("call_technician", "false")
                )

                dialog.dismiss()
            }
        }
        btnCancel.setOnClickListener {
            dialog.dismiss()
        }
    }

    /**
     * Reached only for successful bookings, because the presenter routes a failed booking to
     * showMsg; nothing happens here when success is false.
     */
    override fun bookSlotRes(res: BookIssueRes) {
        if(res.success){
            val dialog = Dialog(context, R.style.CustomDialogThemeLightBg)

            dialog.setContentView(R.layout.custom_toast)
            dialog.setCancelable(false)
            if (!(context as Activity).isFinishing)
                dialog.show()

            val image = dialog.findViewById<ImageView>(R.id.image)
            val title = dialog.findViewById<TextView>(R.id.text)
            val btnOkay = dialog.findViewById<AppCompatButton>(R.id.btn_ok)

            // The dialog shows only the server message, in black, with its image hidden.
            image.visibility = View.GONE
            title.text = res.message
            title.setTextColor(ContextCompat.getColor(context, R.color.colorBlack))

            // OK returns to the dashboard and finishes this activity, so back does not land on the
            // booking screen again.
            btnOkay.setOnClickListener {
                dialog.dismiss()
                startActivity(Intent(this,DashBoardActivity::class.java))
                finish()
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar up arrow just closes this screen.
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Acts only when the adapter reports a BookingSlotsResBodyData with a View and op equal to
     * Constants.BOOK_SLOT; any other click is ignored. date is the chosen day and is sent as its
     * toString text.
     */
    override fun adapterOnclick(itemData:Any,pos:Int,view:Any,op:String,date:Any) {
        if(itemData is BookingSlotsResBodyData && view is View && op==Constants.BOOK_SLOT){
            findViewById<MultiStateView>(R.id.multistateview).viewState = MultiStateView.VIEW_STATE_LOADING
            // Locale.ROOT keeps the AM/PM marker as "AM"/"PM" whatever the device language; for
            // example "13:00:00" parses and formats as "01PM".
            val inputFormat = SimpleDateFormat("HH:mm:ss", Locale.ROOT)
            val outputFormat = SimpleDateFormat("hhaa", Locale.ROOT)
            var startDate:Date?= null
            var endDate:Date?= null
            try {
                startDate= inputFormat.parse(itemData.startTime)
                endDate= inputFormat.parse(itemData.endTime)
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            // Slot label in 12-hour form, e.g. "09AM - 11AM"
            val startTime = outputFormat.format(startDate!!)
            val endTime = outputFormat.format(endDate!!)
            val timeSlot = "$startTime - $endTime"

            // Customer id, machine id and phone must all be present in the session; each !! throws
            // otherwise.
            val custId= session.getCustId()!!
            val deviceCode= session.getMachineID()!!
            val bookDate= date.toString()
            val phno= session.getPhno()!!
            // The loading state set above stays until showMsg switches to error or bookSlotRes
            // shows its dialog over it.
            bookSlotsPresenter!!.bookSlot(BookIssueIp(issuetype = "General Service",
                purifierid = deviceCode, phone= phno, mode = 1, visitslot = timeSlot,  visitdate = bookDate, custid = custId))
        }
    }
}
