/*
 * Shows one service ticket's timeline and lets the user act on it: add a note, move the technician
 * visit to another slot, call the technician, send water TDS readings to get a happy code, and
 * rate the visit. onCreate reads the ticket id and pop-up flags from the intent, or the ticket id
 * from a link query, then init builds the timeline styling and the presenter and starts the detail
 * and slot requests. The presenter answers through the IDetailTicketView callbacks in no fixed
 * order, so slots and feedback questions are kept in fields and pushed into a pop-up that is
 * already open. A shared progress dialog is shown before most action calls and taken down by the
 * matching callback or by showMsg.
 */
package brinovex.com.prime.screens.detailticketview

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomnavigation.BottomNavigationView

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import okhttp3.Headers

import brinovex.com.prime.R
import brinovex.com.prime.common.Constants
import brinovex.com.prime.customviews.MultiStateView
import brinovex.com.prime.interfaces.IAdapterClickListener
import brinovex.com.prime.models.BookIssueRes
import brinovex.com.prime.models.BookingSlotsRes
import brinovex.com.prime.models.BookingSlotsResBody
import brinovex.com.prime.models.BookingSlotsResBodyData
import brinovex.com.prime.models.DetailTicketRes
import brinovex.com.prime.models.DetailTicketResItem
import brinovex.com.prime.models.FeedBackQuestionsRes
import brinovex.com.prime.models.Question
import brinovex.com.prime.models.input.AddNoteIp
import brinovex.com.prime.models.input.DetailTicketIP
import brinovex.com.prime.models.input.FeedBackSubmitIp
import brinovex.com.prime.models.input.SubmitTdsIp
import brinovex.com.prime.models.input.UpdateTicketIp
import brinovex.com.prime.screens.SessionManager
import brinovex.com.prime.screens.base.BaseActivity
import brinovex.com.prime.screens.detailticketview.adapter.DetailTicketTimeLineAdapter
import brinovex.com.prime.screens.detailticketview.adapter.QuestionsAdapter
import brinovex.com.prime.screens.report.adapter.BookIssueDateAdapter
import brinovex.com.prime.utils.CommonUtils
import brinovex.com.prime.utils.dpToPx
import brinovex.com.prime.utils.getColorCompat
import brinovex.com.prime.utils.setDrawableRight
import brinovex.com.prime.utils.toast

/**
 * Serves as the view for DetailTicketPresenter, as the click handler for the screen's buttons, and
 * as the listener that BookIssueDateAdapter calls through adapterOnclick when a slot row is
 * tapped.
 */
class DetailTicketActivity : BaseActivity(), IDetailTicketView , IAdapterClickListener,
        View.OnClickListener{

    /**
     * Replaced by each showDetailTicket result. Item 0 holds the flags that decide which action
     * buttons appear.
     */
    private var mDataList: ArrayList<DetailTicketResItem> = ArrayList()
    private var mLayoutManager: LinearLayoutManager? = null
    /**
     * Built again on each init and handed to every new timeline adapter.
     */
    private lateinit var mAttributes: TimeLineAttributes
    private var iDetailTicketPresenter: IDetailTicketPresenter? = null
    /**
     * Set from the extra and overridden by a link's query. Note, slot and feedback submits parse
     * it with toInt, so those paths need a numeric id.
     */
    private var ticketId: String? = null
    private var type: String? = null
    /**
     * Set by adapterOnclick when a slot row is tapped, for example "09AM - 01PM". While it is
     * empty, the update button only shows a toast.
     */
    private var slotTime :String =""
    /**
     * Holds the tapped row's date argument as text and is sent along with slotTime.
     */
    private var slotIdDate :String = ""
    /**
     * Shown as the previous slot in the update pop-up. It is filled only from non-empty values in
     * the details.
     */
    private var currentSlotDate = ""
    private var currentSlotTime = ""
    /**
     * Copied from item 0 of the details and sent back with the feedback answers.
     */
    private var dpOpsStatus = ""
    private var status = ""
    /**
     * These flags are compared with the exact string "true"; any other value leaves its pop-up
     * closed.
     */
    private var showPopUp : String = "false"
    private var showNotePopUp : String = "false"
    private var showFeedbackPopUp : String = "false"
    private var sendCallToTech : String = "false"
    private var showTdsPopUp : String = "false"
    /**
     * Null means the slots have not arrived yet, and an empty list means the slot request failed.
     * The slot button and the update flag treat these two cases differently.
     */
    private var dateList: ArrayList<BookingSlotsResBody>? = null
    /**
     * The failure message of the slot request, shown in place of the default no-slots text.
     */
    private var noSlotsMessage :String? = null
    private var questions : ArrayList<Question>? = null
    lateinit var mContext : Context
    lateinit var session : SessionManager
    private lateinit var dialog: Dialog
    lateinit var  adapterQuestionsList : QuestionsAdapter
    /**
     * Points to the adapter of the latest update pop-up, so showBookingSlots can fill it if the
     * slots arrive after the pop-up opens.
     */
    private lateinit var slotsAdapter: BookIssueDateAdapter
    /**
     * Filled by QuestionsAdapter while the user answers. On submit it is turned into Answer
     * entries, with the value first and the key second.
     */
    private val questionMap: MutableMap<String,String> = mutableMapOf()
    private val questionMapList = ArrayList<FeedBackSubmitIp.Answer>()
    /**
     * Shared with QuestionsAdapter. Any false value blocks the feedback submit.
     */
    private val questionAnswered: MutableMap<String,Boolean> = mutableMapOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is inflated into the base screen's fragment_layout container, and the base
        // app bar, toolbar title and bottom navigation are hidden.
        layoutInflater.inflate(R.layout.activity_detail_ticket, findViewById<LinearLayout>(R.id.fragment_layout))
        appbar?.visibility = View.GONE
        findViewById<AppCompatTextView>(R.id.menu_toolbar_title).visibility = View.GONE
        findViewById<BottomNavigationView>(R.id.bottom_navigation)!!.visibility = View.GONE
        // Get the ticketId from the extras
        ticketId = intent.getStringExtra("ticket_id")
        type = intent.getStringExtra("issue_type")
        // getStringExtra returns null when the extra is missing, as on a link, which counts as
        // "false". Each flag is therefore "true" only when the caller passed exactly "true".
        showNotePopUp = intent.getStringExtra("show_add_note") ?: "false"
        showPopUp = intent.getStringExtra("show_update_popup") ?: "false"
        showFeedbackPopUp = intent.getStringExtra("show_feedback") ?: "false"
        showTdsPopUp = intent.getStringExtra("show_tds") ?: "false"
        sendCallToTech = intent.getStringExtra("call_technician") ?: "false"
        session = SessionManager(applicationContext)

        // A logged-out user is sent to checkLogin and the screen closes. init never runs, so the
        // lateinit fields stay unset.
        if(!session.isLoggedIn()){
            session.checkLogin()
            finish()
        }else{
            handleIntent(intent)
        }
    }

    /**
     * Also called again after a slot update and after the feedback confirmation. Each call makes a
     * new presenter and progress dialog and requests the details again, plus the slots when a type
     * is set.
     */
    private fun init() {

        mContext = this
        dialog = CommonUtils.progressDialog(mContext)
        // Sizes go through dpToPx so they scale with screen density.
        mAttributes = TimeLineAttributes(
                15f.dpToPx().toFloat(),
                getColorCompat(R.color.colorBlue),
                true,
                0f.dpToPx(),
                0f.dpToPx(),
                0f.dpToPx(),
                0f.dpToPx(),
                0f.dpToPx(),
                1f.dpToPx(),
                getColorCompat(R.color.colorBlue),
                getColorCompat(R.color.colorBlue),
                0,
                0f.dpToPx(),
                0f.dpToPx()
        )

        mAttributes.orientation = Orientation.VERTICAL
        // With ticket id "42" and type "Leak", the header reads "42 -- Leak". Without a type it
        // reads "42 -- Ticket ID".
        if (type != null)  {
            findViewById<AppCompatTextView>(R.id.tv_type_ticket).text = ticketId + " -- " + type
        }else{
            findViewById<AppCompatTextView>(R.id.tv_type_ticket).text = ticketId + " -- Ticket ID"
        }
        iDetailTicketPresenter = DetailTicketPresenter(this)
        // A happy code is stored per ticket, in a preferences file named "happycode" followed by
        // the ticket id, by showSubmittedTdsRes. This lets it show again when the screen reopens.
        val happyCode = getSharedPreferences("happycode" + ticketId, MODE_PRIVATE).getString("happy_code", "")!!
        if(happyCode.length > 0){
            findViewById<LinearLayout>(R.id.ll_happy_code).visibility = View.VISIBLE
            findViewById<AppCompatTextView>(R.id.tv_happy_code).text = happyCode
        }
        getDataListItems()
        initRecyclerView()
        findViewById<Button>(R.id.error_button).setOnClickListener(this)
        findViewById<AppCompatButton>(R.id.btn_note).setOnClickListener(this)
        findViewById<AppCompatButton>(R.id.btn_update_slot).setOnClickListener(this)
        findViewById<AppCompatButton>(R.id.btn_feedback).setOnClickListener(this)
        // Slots are requested only when issue_type was passed. When it was not, dateList stays
        // null and the slot button shows the no-slots message.
        if(type != null) getBookingSlots()
    }
    private fun handleIntent(intent: Intent?) {
        val appLinkAction = intent?.action
        val appLinkData: Uri? = intent?.data
        readDeepLink(appLinkAction, appLinkData)
    }
    /**
     * The link counts only for ACTION_VIEW with data present. A link without a ticketID parameter
     * makes ticketId null.
     */
    private fun readDeepLink(appLinkAction: String?, appLinkData: Uri?) {
        // If called from deep link, take the ticket id from the query
        if (appLinkAction == Intent.ACTION_VIEW && appLinkData != null) {
            ticketId = appLinkData.getQueryParameter("ticketID")
        }
        // Init rest of the activity
        init()
    }

    private fun initRecyclerView() {
        initLayoutManager()
        // The scroll listener overrides nothing, so scrolling triggers no extra work.
        findViewById<RecyclerView>(R.id.rv_time_line).addOnScrollListener(object : RecyclerView.OnScrollListener() {})
    }

    override fun onClick(v: View?) {

        when(v!!.id){
            R.id.btn_feedback -> {
                // The screen's feedback button opens an external form through ACTION_VIEW. The
                // in-app rating pop-up opens only through the show_feedback flag.
                val feedbackFormIntent = Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://docs.google.com/forms/d/e/1FAIpQLSeaip9glMNHRupfS3BAy0TVlvWv0qzPCeen0juVnr7IXw4AMA/viewform?usp=sf_link"))
                startActivity(feedbackFormIntent)
            }
            R.id.btn_note -> {
                showAddNote()
            }
            R.id.btn_update_slot -> {
                // Opens the pop-up only when at least one slot date is loaded. Null or empty lists
                // show the failure message, or "No Slots Found!" when there is none.
                if(dateList!= null && !dateList!!.isEmpty()){
                    showUpdateSlotPopUp()
                }else{
                    showEmptySlotView(noSlotsMessage ?: "No Slots Found!")
                }
            }
            R.id.error_button -> {
                // The retry button on the error state requests the details again.
                getDataListItems()
            }
        }

    }
    /**
     * The dialog ignores back presses and closes only through its Okay or close control.
     */
    private fun showEmptySlotView(message: String) {
        val dialog = Dialog(context, R.style.CustomDialogThemeLightBg)
        dialog.setContentView(R.layout.dialog_show_popup)
        dialog.setCancelable(false)
        val  askBtn = dialog.findViewById<AppCompatButton>(R.id.btn_read_more)
        askBtn.text = "Okay"
        askBtn.setOnClickListener { dialog.dismiss() }
        val  alertText = dialog.findViewById<AppCompatTextView>(R.id.read_text)
        alertText.text = message
        val  closePopUp = dialog.findViewById<AppCompatImageView>(R.id.ic_close)
        closePopUp.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    /**
     * The pop-up is shown only while the activity is not finishing. The submit check is
     * isNotEmpty, so text made only of spaces passes it. addNoteRes takes down the progress dialog
     * started here.
     */
    private fun showAddNote() {
        val dialog = Dialog(context, R.style.CustomDialogThemeLightBg)
            dialog.setContentView(R.layout.layout_add_note)
            dialog.setCancelable(false)
            if (!(context as Activity).isFinishing) {
                dialog.show()
            }
            val  note = dialog.findViewById<AppCompatEditText>(R.id.et_add_note)
            val  submitNote = dialog.findViewById<AppCompatButton>(R.id.btn_add_note)
            val  closePopUp = dialog.findViewById<AppCompatImageView>(R.id.ic_close)
            submitNote.setOnClickListener {
                if (note.text.toString().isNotEmpty()) {
                    this@DetailTicketActivity.dialog.show()
                    iDetailTicketPresenter!!.addNote(AddNoteIp(note.text.toString(), ticketId!!.toInt()))
                    dialog.dismiss()
                } else toast("Please add note to submit")
            }
            closePopUp.setOnClickListener { dialog.dismiss()}
    }

    /**
     * Each opening builds a new BookIssueDateAdapter and stores it in slotsAdapter. The adapter
     * gets the loaded dates at once, or later through showBookingSlots if they have not arrived.
     */
    private fun showUpdateSlotPopUp() {
        val dialog = Dialog(context, R.style.CustomDialogThemeLightBg)
            dialog.setContentView(R.layout.layout_update_ticket)
            dialog.setCancelable(false)
            if (!(context as Activity).isFinishing) {
                dialog.show()
            }
            val  closePopUp = dialog.findViewById<AppCompatImageView>(R.id.ic_close)
            val  preSlot = dialog.findViewById<AppCompatTextView>(R.id.tv_previous_slot)
            preSlot.text = currentSlotDate + "  " + currentSlotTime
            val  updateSlot = dialog.findViewById<AppCompatButton>(R.id.btn_update)
            val  book_slots_RV = dialog.findViewById<RecyclerView>(R.id.rv_slots)
            val mLayoutManager = LinearLayoutManager(this)
            val  dateAdapter = BookIssueDateAdapter(
                    mContext,
                    "common",
                    this
            )
            book_slots_RV.layoutManager = mLayoutManager
            book_slots_RV.adapter = dateAdapter
            slotsAdapter = dateAdapter
             if(dateList != null &&!dateList!!.isEmpty() ){ dateAdapter.addList(dateList!!)}

            updateSlot.setOnClickListener {
                // Closing the pop-up clears slotTime, so a reopened pop-up needs a new selection.
                // slotIdDate is kept until the next tap.
                if (slotTime.isNotEmpty()) {
                    this@DetailTicketActivity.dialog.show()
                    // updateTicketRes takes down the progress dialog and calls init, which reloads
                    // the timeline with the new slot.
                    iDetailTicketPresenter!!.updateTicket(UpdateTicketIp(slotIdDate, slotTime, ticketId!!.toInt()))
                    dialog.dismiss()
                } else toast("Please Select Slot")
            }
            closePopUp.setOnClickListener {
                slotTime = ""
                dialog.dismiss()
            }
    }

    private fun getDataListItems() {
        findViewById<MultiStateView>(R.id.multistateview).setViewState(MultiStateView.VIEW_STATE_LOADING)
        // Needs a machine id in the session. A ticket id that is missing or not a number, such as
        // from a link without it, has no details and shows the empty state.
        val id = ticketId?.toIntOrNull() ?: return showDetailTicket(DetailTicketRes())
        // The session must hold a machine id here.
        iDetailTicketPresenter?.detailTickets(DetailTicketIP(session.machineID!!,id))
    }

    private fun getBookingSlots() {
        // The only caller is init, which calls this only when type is not null.
        iDetailTicketPresenter!!.getIssueSlots(session.machineID!!, type!!)
    }

    private fun initLayoutManager() {
        mLayoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rv_time_line).layoutManager = mLayoutManager
    }

    /**
     * Resets the view state and takes down the progress dialog of a failed call. The message text
     * is not shown.
     */
    override fun showMsg(msg: String) {
        findViewById<MultiStateView>(R.id.multistateview).setViewState(MultiStateView.VIEW_STATE_CONTENT)
        dialog.dismiss()
    }

    /**
     * Fills the timeline and then uses item 0's header, status and flags to decide which buttons
     * and pop-ups appear.
     */
    override fun showDetailTicket(result: DetailTicketRes) {
        findViewById<MultiStateView>(R.id.multistateview).setViewState(MultiStateView.VIEW_STATE_CONTENT)
        mDataList = result
        if(mDataList.isNotEmpty()) {
            findViewById<RecyclerView>(R.id.rv_time_line).adapter = DetailTicketTimeLineAdapter(mDataList, mAttributes)
            for (i in 0 until mDataList.size){
                // Each item with a technician name overwrites the text, so the last such item in
                // the list is shown.
                if(mDataList[i].technicianName != null){
                    findViewById<LinearLayout>(R.id.ll_tech_details).visibility = View.VISIBLE
                    findViewById<AppCompatTextView>(R.id.tv_tech_name).text = mDataList[i].technicianName
                }
                // The header and status come from item 0, but the phone comes from item i. Each
                // matching item sets the click listener again, so a tap calls the last item in the
                // list that has a phone.
                if (((mDataList[0].header.equals("Technician assigned")) ||
                                mDataList[0].dp_ops_job_status== "Assigned" ||
                                mDataList[0].dp_ops_job_status== "In-Progress") &&
                        mDataList[i].technicianPhone != null) {
                    findViewById<AppCompatButton>(R.id.btn_call).visibility = View.VISIBLE
                    findViewById<AppCompatButton>(R.id.btn_call).setBackgroundResource(R.drawable.btn_bg_green)

                    findViewById<AppCompatButton>(R.id.btn_call).setOnClickListener {
                        // showVoiceCall shows the same progress dialog again, and showVoipRes
                        // takes it down.
                        dialog.show()
                        showVoiceCall(mDataList[i])
                    }
                }
                // The code button is turned on only when item 0 shows the work-in-progress header
                // together with the "In-Progress" status.
                if(mDataList[0].header.equals("Technician work in progress") && mDataList[0].dp_ops_job_status== "In-Progress"){
                    findViewById<AppCompatButton>(R.id.btn_get_code).visibility = View.VISIBLE
                    findViewById<AppCompatButton>(R.id.btn_get_code).setBackgroundResource(R.drawable.bg_round_blue)
                    findViewById<AppCompatButton>(R.id.btn_get_code).setOnClickListener { showTdsPopup()  }
                }
            }
            // Empty values leave the previous slot text in place, including values kept from an
            // earlier load.
            if (!(mDataList[0].current_tech_visit_date.isNullOrEmpty()))
                currentSlotDate = mDataList[0].current_tech_visit_date
            if (!(mDataList[0].current_tech_visit_slot.isNullOrEmpty()))
                currentSlotTime = mDataList[0].current_tech_visit_slot
             dpOpsStatus = mDataList[0].dp_ops_job_status
             status = mDataList[0].status
          // add_note,rate_experience, update_tech_visit_date,update_tech_visit_slot.
           if(mDataList[0].add_note == true) {
               findViewById<AppCompatButton>(R.id.btn_note).visibility = View.VISIBLE
           }else findViewById<AppCompatButton>(R.id.btn_note).visibility = View.GONE

            // Rebooking needs both the date flag and the slot flag. A null flag counts as false.
            if(mDataList[0].update_tech_visit_date == true && mDataList[0].update_tech_visit_slot == true ) {
                findViewById<AppCompatButton>(R.id.btn_update_slot).visibility = View.VISIBLE
            }else findViewById<AppCompatButton>(R.id.btn_update_slot).visibility = View.GONE

            // Questions are fetched only when rating is allowed. A pop-up opened before they
            // arrive is filled when they come.
            if(mDataList[0].rate_experience == true ) {
                getFeedBackQuestions()
                findViewById<AppCompatButton>(R.id.btn_feedback).visibility = View.VISIBLE
            }else findViewById<AppCompatButton>(R.id.btn_feedback).visibility = View.GONE

            // Each intent flag opens its pop-up only when the matching button is visible, so a
            // flag cannot open an action this ticket does not offer.
            if(showPopUp == "true") {
                if(findViewById<AppCompatButton>(R.id.btn_update_slot).visibility == View.VISIBLE){
                    // Slots and ticket details load separately. If this response arrives before
                    // showBookingSlots, dateList is still null and the pop-up opened now is filled
                    // when the slots come.
                    if(dateList == null || !dateList!!.isEmpty()){
                        showUpdateSlotPopUp()
                    }else {
                        showEmptySlotView(noSlotsMessage ?: "No Slots Found!")
                    }
                }
            }
            if(showNotePopUp == "true") {
                if (findViewById<AppCompatButton>(R.id.btn_note).visibility == View.VISIBLE) {
                    showAddNote()
                }
            }
            if(showFeedbackPopUp == "true") {
                if (findViewById<AppCompatButton>(R.id.btn_feedback).visibility == View.VISIBLE) {
                    showFeedBackPopUp()
                }
            }
            // Unlike the flags above, this one checks whether the code button is enabled, not
            // whether it is visible.
            if(showTdsPopUp == "true") {
                if (findViewById<AppCompatButton>(R.id.btn_get_code).isEnabled) {
                    showTdsPopup()
                }
            }
            // This call uses item 0's phone, while the call button uses the phone found in the
            // loop.
            if(sendCallToTech == "true" && mDataList[0].technicianPhone != null) {
                dialog.show()
                showVoiceCall(mDataList[0])
            }

        } else {
            // An empty result shows the empty state with its retry button hidden. A missing ticket
            // id ends up here too.
            if(mDataList.isEmpty()) {
                findViewById<MultiStateView>(R.id.multistateview).setViewState(MultiStateView.VIEW_STATE_EMPTY)
                findViewById<TextView>(R.id.empty_textView).text = "No Details Found"
                findViewById<Button>(R.id.empty_button).visibility = View.GONE
            }
        }
    }

    override fun addNoteRes(res: String) {
        dialog.dismiss()
        toast(res)
    }

    /**
     * After the toast, init reloads everything. dateList keeps its old value until the new slot
     * answer arrives.
     */
    override fun updateTicketRes(res: String) {
        dialog.dismiss()
        toast(res)
        init()
    }

    /**
     * A successful slot answer replaces dateList. A failed one stores an empty list and the
     * message, which the slot button then shows.
     */
    override fun showBookingSlots(res: BookingSlotsRes) {
        if(res.success) {
            dateList = res.body
            // A pop-up opened before the slots arrived gets them now.
            if (::slotsAdapter.isInitialized) slotsAdapter.addList(dateList!!)
        }else {
            dateList = arrayListOf()
            noSlotsMessage = res.message
        }
    }

    /**
     * Only slot rows reached through BOOK_ISSUE_SLOT count. The tapped row gets a check mark and a
     * green background. Earlier tapped rows keep theirs, but only the last tap is stored.
     */
    override fun adapterOnclick(itemData: Any, pos: Int, view: Any, op: String,date: Any) {
        if (itemData is BookingSlotsResBodyData && view is View) {
            if (op == Constants.BOOK_ISSUE_SLOT) {
                view.findViewById<AppCompatTextView>(R.id.tv_timngs)
                        .setDrawableRight(R.drawable.ic_check)
                view.findViewById<AppCompatTextView>(R.id.tv_timngs)
                        .setBackgroundResource(R.color.colorLightGreen)
                // Times are converted from 24-hour "HH:mm:ss" to "hhaa". For example, "09:00:00"
                // and "13:00:00" give "09AM - 01PM", with Locale.ROOT supplying the AM and PM
                // markers.
                var inputPattern = "HH:mm:ss"
                val outputPattern = "hhaa"
                val inputFormat = SimpleDateFormat(inputPattern, Locale.ROOT)
                val outputFormat = SimpleDateFormat(outputPattern, Locale.ROOT)
                var startDate:Date? = null
                var endDate:Date? = null
                try {
                     startDate =  inputFormat.parse(itemData.startTime);
                     endDate = inputFormat.parse(itemData.endTime);
                } catch (e: ParseException) {
                    e.printStackTrace()
                }
                 val startTime= outputFormat.format(startDate!!);
                 val endTime = outputFormat.format(endDate!!);
                slotTime = "$startTime - $endTime";
                slotIdDate = date.toString()
            }
        }

    }

    /**
     * The user's phone number from the session and the technician's phone go to the presenter's
     * VoIP call, and showVoipRes takes down the progress dialog.
     */
    private fun showVoiceCall(item: DetailTicketResItem) {
        dialog.show()
        iDetailTicketPresenter!!.getVoipCall(session.phno!!, item.technicianPhone)
    }

    /**
     * Built as an AlertDialog that ignores back presses and outside touches. Both readings must be
     * filled in before the submit is sent.
     */
    private fun showTdsPopup() {
        val builder = AlertDialog.Builder(this)
        val inflater = layoutInflater
        val dialogLayout = inflater.inflate(R.layout.layout_tds, null)
        val inputTds = dialogLayout.findViewById<EditText>(R.id.input_tds)
        val outputTds = dialogLayout.findViewById<EditText>(R.id.output_tds)
        val submitTds = dialogLayout.findViewById<Button>(R.id.submittdsbutton)
        val ic_close = dialogLayout.findViewById<AppCompatImageView>(R.id.ic_close)

        builder.setView(dialogLayout)
        val dialog: AlertDialog = builder.create()
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()

        ic_close.setOnClickListener {
            dialog.dismiss()
        }
        submitTds.setOnClickListener {
            if(inputTds.text.toString().isNotEmpty() && outputTds.text.toString().isNotEmpty()){
                // The screen stays in this state until showSubmittedTdsRes sets it back to content.
                findViewById<MultiStateView>(R.id.multistateview).setViewState(MultiStateView.VIEW_STATE_LOADING)
                // The ticket id goes as text and the machine id comes from the session.
                iDetailTicketPresenter?.submitTds(SubmitTdsIp(inputTds.text.toString(),
                        ticketId.toString(),outputTds.text.toString() , session.machineID!!))
                dialog.dismiss()
            }else
                toast("Please ask the technician to show the input and output water TDS.")
        }
    }


    /**
     * The response headers are not read. Any answer ends with a toast saying the call is
     * connecting.
     */
    override fun showVoipRes(res: Headers) {
        dialog.dismiss()
        Toast.makeText(this, "Please Wait Call is Connecting..", Toast.LENGTH_LONG).show()
    }

    /**
     * On success the message is the happy code. It is shown and saved under this ticket's
     * preferences file so that init can show it later.
     */
    override fun showSubmittedTdsRes(bookIssueRes: BookIssueRes) {
        findViewById<MultiStateView>(R.id.multistateview).setViewState(MultiStateView.VIEW_STATE_CONTENT)
        if(bookIssueRes.success){
            findViewById<LinearLayout>(R.id.ll_happy_code).visibility = View.VISIBLE
            findViewById<AppCompatTextView>(R.id.tv_happy_code).text = bookIssueRes.message
            val edit = getSharedPreferences("happycode"+ticketId, MODE_PRIVATE).edit()
            edit.putString("happy_code", bookIssueRes.message)
            edit.apply()
        }else{
            toast(bookIssueRes.message)
        }
    }

    private fun getFeedBackQuestions() {
        // Called from showDetailTicket each time a load allows rating, so questions are fetched
        // again on every reload.
        iDetailTicketPresenter!!.getFeedBackQuestions(ticketId!!)
    }

    /**
     * A failed answer leaves any earlier questions in place.
     */
    override fun showFeedBackQuestions(res: FeedBackQuestionsRes) {
        findViewById<MultiStateView>(R.id.multistateview).setViewState(MultiStateView.VIEW_STATE_CONTENT)
            if(res.success) {
            questions = res.body.questions
            // A pop-up opened before the questions arrived gets them now.
            if (::adapterQuestionsList.isInitialized) adapterQuestionsList.addList(questions!!)
        }
    }

    /**
     * The new QuestionsAdapter shares questionMap and questionAnswered, so answers collected in
     * earlier pop-ups stay until a successful submit clears them. Reusing the mLayoutManager field
     * replaces the timeline's stored manager, but the timeline keeps the manager it was given.
     */
    private fun showFeedBackPopUp() {

        val dialog = Dialog(context, R.style.CustomDialogThemeLightBg)
        dialog.setContentView(R.layout.layout_rate_experience)
        dialog.setCancelable(false)
        if (!(context as Activity).isFinishing) {
            dialog.show()
        }
            mLayoutManager = LinearLayoutManager(mContext)
            dialog.findViewById<RecyclerView>(R.id.rv_feedback)!!.layoutManager = mLayoutManager
           adapterQuestionsList = QuestionsAdapter(mContext, this ,questionMap,questionAnswered)
            // Keeps up to 100 off-screen rows cached instead of recycling them.
            dialog.findViewById<RecyclerView>(R.id.rv_feedback)!!.setItemViewCacheSize(100)
            dialog.findViewById<RecyclerView>(R.id.rv_feedback)!!.isNestedScrollingEnabled = false
            dialog.findViewById<RecyclerView>(R.id.rv_feedback)!!.adapter = adapterQuestionsList
        if(questions != null) adapterQuestionsList.addList(questions!!)
        dialog.findViewById<AppCompatImageView>(R.id.ic_close)!!.setOnClickListener {
            dialog.dismiss()
        }
        dialog.findViewById<AppCompatButton>(R.id.btn_feedback)!!.setOnClickListener {
            // For example, with questionAnswered {q1=true, q2=false} the user gets the
            // mandatory-fields toast. When every answer is true, the list of answers is built
            // again from questionMap and sent along with the stored statuses and the numeric
            // ticket id.
            if(questionMap.isNotEmpty()) {
                    if(questionAnswered.containsValue(false)){
                     toast("Please submit mandatory fields")
                    }else{
                        questionMapList.clear()
                        for ((key, value) in questionMap) questionMapList.add(FeedBackSubmitIp.Answer(value, key))
                        findViewById<MultiStateView>(R.id.multistateview).setViewState(MultiStateView.VIEW_STATE_LOADING)
                        iDetailTicketPresenter!!.submitFeedBackQuestions(FeedBackSubmitIp(questionMapList,dpOpsStatus,status,ticketId!!.toInt()))
                        dialog.dismiss()
               }
            }else toast("Please Select Your FeedBack To Submit")
        }

    }

    /**
     * On success a confirmation dialog appears, and its OK button reloads the screen through init.
     * Both answer maps are cleared at once so that the next rating starts empty.
     */
    override fun showSubmitFeedBackRes(res: BookIssueRes) {
        if (res.success) {
            findViewById<MultiStateView>(R.id.multistateview).setViewState(MultiStateView.VIEW_STATE_CONTENT)
            val dialog = Dialog(context, R.style.CustomDialogThemeLightBg)
            dialog.setContentView(R.layout.custom_toast)
            dialog.setCancelable(false)
            dialog.setCanceledOnTouchOutside(false)
            if (!(context as Activity).isFinishing) {
                dialog.show()
            }
            val img = dialog.findViewById<ImageView>(R.id.image)
            img.visibility = View.GONE
            val text = dialog.findViewById<TextView>(R.id.text)
            text.text = res.message
            text.setTextColor(ContextCompat.getColor(context, R.color.colorBlack))
            val askBtn = dialog.findViewById<AppCompatButton>(R.id.btn_ok)
            askBtn.setOnClickListener {
                init()
                dialog.dismiss()
            }
            questionMap.clear()
            questionAnswered.clear()
        } else {
            findViewById<MultiStateView>(R.id.multistateview).setViewState(MultiStateView.VIEW_STATE_CONTENT)
            toast(res.message)
        }
    }

    /**
     * Any menu item, including the up arrow, closes the screen after the base class has handled
     * it.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        super.onOptionsItemSelected(item)
        finish()
        return true
    }
}
