/*
 * Collects and submits a service ticket, switching one form between modes by view visibility. The
 * plans list, the relocation block and the slot list each appear only for the issues that need
 * them, and submit reads those same visibilities to decide what to validate and send. Most
 * requests put the MultiStateView into its loading state, and presenter callbacks set it back to
 * content. A plan change goes through a sync check, then a plan validation check, then the plan
 * list, and the chosen plan is submitted directly. Every other ticket is built into a BookIssueIp,
 * held while a duplicate check runs, and submitted only if that check raises no popup.
 */
package brinovex.com.prime.screens.report

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale

import brinovex.com.prime.R
import brinovex.com.prime.common.Constants
import brinovex.com.prime.customviews.MultiStateView
import brinovex.com.prime.interfaces.IAdapterClickListener
import brinovex.com.prime.models.BIDStatusRes
import brinovex.com.prime.models.BookIssueRes
import brinovex.com.prime.models.BookingSlotsRes
import brinovex.com.prime.models.BookingSlotsResBodyData
import brinovex.com.prime.models.CitiesRes
import brinovex.com.prime.models.DuplicateTicketTrackRes
import brinovex.com.prime.models.GetAllPlansRes
import brinovex.com.prime.models.GetPlansBody
import brinovex.com.prime.models.PIDDetailRes
import brinovex.com.prime.models.PlanValidationCheckRes
import brinovex.com.prime.models.SubmitPlanRes
import brinovex.com.prime.models.input.BookIssueIp
import brinovex.com.prime.models.input.GetPlansIP
import brinovex.com.prime.models.input.PlanValidationCheckIP
import brinovex.com.prime.models.input.ReportsModel
import brinovex.com.prime.models.input.SubmitPlanIP
import brinovex.com.prime.screens.SessionManager
import brinovex.com.prime.screens.base.BaseActivity
import brinovex.com.prime.screens.base.adapter.BaseRecAdapter
import brinovex.com.prime.screens.detailticketview.DetailTicketActivity
import brinovex.com.prime.screens.report.adapter.BookIssueDateAdapter
import brinovex.com.prime.screens.report.adapter.MyPlansAdapter
import brinovex.com.prime.screens.trackmytickets.TrackMyTicketsActivity
import brinovex.com.prime.utils.setDrawableRight
import brinovex.com.prime.utils.toast

/**
 * The report-an-issue form. The "issue" extra names the issue; without it the screen first lists
 * the issues to pick from. Relocation asks for the new address (and, for another city, the city and
 * a delivery slot), a plan change lists the plans to move to, and purifier issues and
 * uninstallation offer technician visit slots. Every ticket is checked for a duplicate first.
 */
class ReportIssueActivity : BaseActivity(), IReportIssueView, IAdapterClickListener {

    /**
     * Set before the login check; every later call relies on a logged-in session.
     */
    lateinit var session: SessionManager
    /**
     * Stays null for a logged-out user; every presenter!! below relies on onCreate having passed
     * the login check.
     */
    private var presenter: IReportIssuePresenter? = null
    /**
     * Set by showForm from the chosen list item or the "issue" extra. It picks the form mode, and
     * it is sent as the plan direction, as the slot request's issue and as the ticket's issuetype.
     */
    private var issue: String = ""
    /**
     * slotTime and slotDate stay empty until a slot is tapped; while the slot list is showing,
     * submit treats an empty slotTime as no slot chosen.
     */
    private var slotTime = ""
    private var slotDate = ""
    /**
     * The timing view now highlighted, kept so its highlight can be cleared when another slot is
     * tapped.
     */
    private var selectedSlotView: AppCompatTextView? = null
    /**
     * The plans of the last successful plan reply, in the adapter's order; submit indexes it with
     * the ListView's checked position.
     */
    private var plans: ArrayList<GetPlansBody> = ArrayList()
    private var plansAdapter: MyPlansAdapter? = null
    /**
     * The ticket built by submit, kept until duplicateTicketCheckRes decides whether to send it.
     */
    private var pendingIssue: BookIssueIp? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        layoutInflater.inflate(R.layout.activity_report_issue, findViewById<LinearLayout>(R.id.fragment_layout))
        showBack()
        title = "Report An Issue"
        session = SessionManager(this)
        // A logged-out user goes through checkLogin and the screen finishes before the presenter
        // exists.
        if (!session.isLoggedIn()) {
            session.checkLogin()
            finish()
            return
        }
        presenter = ReportIssuePresenter(this)
        findViewById<AppCompatButton>(R.id.btn_submit).setOnClickListener { submit() }
        val extra = intent.getStringExtra("issue")
        // A missing or empty extra shows the issue list; a tap there comes back through
        // adapterOnclick into showForm.
        if (extra.isNullOrEmpty()) showIssueList() else showForm(extra)
    }

    /**
     * Every issue of the raise-a-ticket groups, as one list.
     */
    private fun showIssueList() {
        val issues = ArrayList<ReportsModel>()
        // The issues are listed in array order, one group after another, with the referrals entry
        // added last.
        for (array in arrayOf(R.array.purifier_issues, R.array.subscription_payments, R.array.relocation_uninstallation)) {
            resources.getStringArray(array).forEach { issues.add(ReportsModel(it)) }
        }
        issues.add(ReportsModel(getString(R.string.referrals)))
        val list = findViewById<RecyclerView>(R.id.rv_report_issues)
        list.layoutManager = LinearLayoutManager(this)
        // Taps reach adapterOnclick, which opens the form only for Constants.ISSUES with a
        // ReportsModel that has a title.
        val adapter = BaseRecAdapter(this, R.layout.item_report_issue, adapterClickListener = this)
        list.adapter = adapter
        adapter.addList(issues)
        list.visibility = View.VISIBLE
        findViewById<ScrollView>(R.id.sv_report_form).visibility = View.GONE
    }

    private fun showForm(issue: String) {
        this.issue = issue
        findViewById<RecyclerView>(R.id.rv_report_issues).visibility = View.GONE
        findViewById<ScrollView>(R.id.sv_report_form).visibility = View.VISIBLE
        findViewById<AppCompatTextView>(R.id.tv_issue).text = issue
        // The issue is matched against string resources. Any issue outside these cases gets only
        // the base form with comments, with no slots or extra blocks.
        when (issue) {
            getString(R.string.issue_relocation) -> showRelocation()
            getString(R.string.issue_upgrade_plan), getString(R.string.issue_downgrade_plan) -> {
                // The plans come once the purifier is found synced and its plan valid.
                findViewById<LinearLayout>(R.id.ll_plans).visibility = View.VISIBLE
                findViewById<EditText>(R.id.et_comments).visibility = View.GONE
                setLoading()
                // session.getMachineID()!! throws if no purifier is stored. The chain goes on in
                // checkSync, then planValidationCheckRes, then getPlansRes.
                presenter!!.planSyncCheck(PlanValidationCheckIP(session.getMachineID()!!))
            }
            else -> {
                // Purifier issues and uninstallation need a technician visit.
                if (resources.getStringArray(R.array.purifier_issues).contains(issue) ||
                    issue == getString(R.string.issue_uninstallation)
                ) {
                    setLoading()
                    // The slots come back in showBookingSlots, which shows the slot list or hides
                    // it with a message.
                    presenter!!.getIssueSlots(session.getMachineID()!!, issue)
                }
            }
        }
    }

    private fun showRelocation() {
        findViewById<LinearLayout>(R.id.ll_relocation).visibility = View.VISIBLE
        val confirm = findViewById<Spinner>(R.id.spinner_confirm_relocation)
        confirm.adapter = ConfirmRelocationSpinnerAdapter(this, resources.getStringArray(R.array.confirm_relocation))
        findViewById<Spinner>(R.id.spinner_relocation_type).adapter =
            RelocationTypeSpinnerAdapter(this, resources.getStringArray(R.array.relocation_type))
        findViewById<EditText>(R.id.et_zip).addTextChangedListener(ConfirmRelocationWatcher(this))
        confirm.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Moving to another city also needs the city and a delivery slot.
                val otherCity = position == 2
                // Position 2 is the only choice that shows the city block, and submit uses the
                // same index to require a city and delivery slot.
                findViewById<LinearLayout>(R.id.ll_relocation_city).visibility = if (otherCity) View.VISIBLE else View.GONE
                // The city adapter is set only by showCities, so both lists are requested until
                // the cities have arrived, and not after.
                if (otherCity && findViewById<Spinner>(R.id.spinner_city).adapter == null) {
                    presenter!!.getCities()
                    presenter!!.getDeliverySlots()
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
    }

    /**
     * Called by ConfirmRelocationWatcher once the new PIN code has six digits.
     */
    fun getInstallationSlots(zip: String) {
        // Clears the chosen slot, since the slots for a new PIN code replace the old ones.
        slotTime = ""
        slotDate = ""
        setLoading()
        presenter!!.getInstallationSlots(issue, zip)
    }

    private fun submit() {
        // Plan mode is recognised by the plans block being visible; in that mode the comments,
        // relocation and slot fields are not read.
        val plansShown = findViewById<LinearLayout>(R.id.ll_plans).visibility == View.VISIBLE
        if (plansShown) {
            val position = findViewById<ListView>(R.id.lv_plans).checkedItemPosition
            // checkedItemPosition is -1 when nothing is checked. With three plans only 0 to 2
            // pass, and a stale position past the list end is rejected as well.
            if (position < 0 || position >= plans.size) {
                toast("Please select a plan")
                return
            }
            setLoading()
            val data = SubmitPlanIP(plans[position].id, session.getMachineID()!!)
            // Downgrades and upgrades use separate calls, but both replies end in submitPlan(res).
            if (issue == getString(R.string.issue_downgrade_plan)) presenter!!.submitDownGradePlan(data)
            else presenter!!.submitPlan(data)
            return
        }
        val comments = findViewById<EditText>(R.id.et_comments).text.toString()
        var relocationType: String? = null
        var zip: String? = null
        var address: String? = null
        var relocationCity: String? = null
        var note: String? = null
        // Relocation checks run in order and stop at the first failure: destination, then PIN code
        // and relocation type, then address, then city and delivery slot for another city.
        if (findViewById<LinearLayout>(R.id.ll_relocation).visibility == View.VISIBLE) {
            val confirm = findViewById<Spinner>(R.id.spinner_confirm_relocation)
            val type = findViewById<Spinner>(R.id.spinner_relocation_type)
            zip = findViewById<EditText>(R.id.et_zip).text.toString()
            address = findViewById<EditText>(R.id.et_address).text.toString().trim()
            // Position 0 of each spinner counts as no choice.
            if (confirm.selectedItemPosition <= 0) {
                toast("Please tell us where you are moving")
                return
            }
            // Only the length is checked, so a PIN code of 5 or 7 characters is rejected here.
            if (zip.length != 6 || type.selectedItemPosition <= 0) {
                toast("Please enter the PIN code and choose what we should do")
                return
            }
            if (address.isEmpty()) {
                toast("Please enter the new address")
                return
            }
            relocationType = type.selectedItem.toString()
            note = confirm.selectedItem.toString()
            if (confirm.selectedItemPosition == 2) {
                val city = findViewById<Spinner>(R.id.spinner_city)
                val delivery = findViewById<Spinner>(R.id.spinner_delivery_slot)
                if (city.selectedItem == null || delivery.selectedItemPosition <= 0) {
                    toast("Please choose the city and a delivery slot")
                    return
                }
                relocationCity = city.selectedItem.toString()
                // The delivery slot goes in the note, e.g. "<destination text>, delivery slot:
                // <slot text>".
                note = note + ", delivery slot: " + delivery.selectedItem.toString()
            }
        }
        // A slot is required only while the slot list is showing; otherwise the empty slotTime and
        // slotDate are sent as they are.
        if (findViewById<LinearLayout>(R.id.ll_slots).visibility == View.VISIBLE && slotTime.isEmpty()) {
            toast("Please select a slot")
            return
        }
        val uninstallation = issue == getString(R.string.issue_uninstallation)
        // mode 0 and event "app" go with every ticket. The relocation fields stay null unless the
        // relocation block was shown, and uninstallationReason repeats the comments only for
        // uninstallation.
        pendingIssue = BookIssueIp(
            custid = session.getCustId(), issuetype = issue, purifierid = session.getMachineID(),
            visitdate = slotDate, visitslot = slotTime, phone = session.getPhno(), mode = 0,
            comments = comments, event = "app", relocationtype = relocationType, zip = zip,
            address = address, relocationcity = relocationCity, note = note,
            uninstallationReason = if (uninstallation) comments else null
        )
        setLoading()
        // Nothing is submitted yet; duplicateTicketCheckRes sends pendingIssue once the check
        // raises no popup.
        presenter!!.duplicateTicketCheck(pendingIssue!!)
    }

    override fun duplicateTicketCheckRes(res: DuplicateTicketTrackRes) {
        setContent()
        // An open ticket of the same kind is shown instead of raising another one.
        if (res.popup == "YES") {
            showDuplicatePopUp(res)
        } else if (pendingIssue != null) {
            setLoading()
            presenter!!.submitIssue(pendingIssue!!)
        }
    }

    private fun showDuplicatePopUp(res: DuplicateTicketTrackRes) {
        // The popup cannot be cancelled from outside, so only its two buttons close it.
        val dialog = Dialog(context, R.style.CustomDialogThemeLightBg)
        dialog.setContentView(R.layout.layout_popup_report_ticket)
        dialog.setCancelable(false)
        dialog.findViewById<AppCompatTextView>(R.id.message).text = res.message
        dialog.findViewById<AppCompatButton>(R.id.btn_okay).setOnClickListener {
            dialog.dismiss()
            // Without an issue_type the user goes to the ticket list; otherwise straight to the
            // existing ticket, with its id passed as a string. This screen finishes either way.
            if (res.issue_type.isNullOrEmpty()) {
                startActivity(Intent(this, TrackMyTicketsActivity::class.java))
            } else {
                startActivity(Intent(this, DetailTicketActivity::class.java)
                    .putExtra("ticket_id", "${res.ticket_id}")
                    .putExtra("issue_type", res.issue_type))
            }
            finish()
        }
        // Cancel only closes the popup; the pending ticket stays unsent and the form stays open.
        dialog.findViewById<AppCompatButton>(R.id.btn_cancel).setOnClickListener { dialog.dismiss() }
        // A reply that arrives while the activity is finishing shows no popup.
        if (!(context as Activity).isFinishing) dialog.show()
    }

    override fun showSubmittedIssueRes(submitIssueRes: BookIssueRes) {
        setContent()
        // Success ends in the confirmation dialog; a failure only shows a toast and leaves the
        // form filled in.
        if (submitIssueRes.success) showDone(submitIssueRes.message) else toast(submitIssueRes.message)
    }

    override fun submitPlan(res: SubmitPlanRes) {
        setContent()
        // The plan flow uses the same ending as a ticket, so both lead to the ticket list on
        // success.
        if (res.success) showDone(res.message) else toast(res.message)
    }

    override fun submitDownGradePlan(res: SubmitPlanRes) {
        // Downgrade replies are handled exactly as upgrade replies.
        submitPlan(res)
    }

    /**
     * The confirmation; its button leads to the ticket list.
     */
    private fun showDone(message: String) {
        val dialog = Dialog(context, R.style.CustomDialogThemeLightBg)
        dialog.setContentView(R.layout.custom_toast)
        dialog.setCancelable(false)
        dialog.findViewById<ImageView>(R.id.image).visibility = View.VISIBLE
        val text = dialog.findViewById<TextView>(R.id.text)
        text.text = message
        text.setTextColor(ContextCompat.getColor(context, R.color.colorBlack))
        dialog.findViewById<AppCompatButton>(R.id.btn_ok).setOnClickListener {
            dialog.dismiss()
            startActivity(Intent(this, TrackMyTicketsActivity::class.java))
            finish()
        }
        if (!(context as Activity).isFinishing) dialog.show()
    }

    override fun checkSync(res: PlanValidationCheckRes) {
        // Both success and status "YES" are needed to go on; otherwise the server message replaces
        // the plan list.
        if (res.success && res.status == "YES") {
            presenter!!.planValidationCheck(PlanValidationCheckIP(session.getMachineID()!!))
        } else showPlanMessage(res.message)
    }

    override fun planValidationCheckRes(res: PlanValidationCheckRes) {
        if (res.success && res.status == "YES") {
            // The issue decides both the direction string, "downgrade" or "upgrade", and which
            // presenter call fetches the plans.
            val data = GetPlansIP(if (issue == getString(R.string.issue_downgrade_plan)) "downgrade" else "upgrade", session.getMachineID()!!)
            if (issue == getString(R.string.issue_downgrade_plan)) presenter!!.getDownGradePlans(data)
            else presenter!!.getPlans(data)
        } else showPlanMessage(res.message)
    }

    private fun showPlanMessage(message: String) {
        setContent()
        findViewById<AppCompatTextView>(R.id.tv_plans_title).text = message
        findViewById<ListView>(R.id.lv_plans).visibility = View.GONE
        // Hiding the submit button leaves no way to send the form once the plan checks fail.
        findViewById<AppCompatButton>(R.id.btn_submit).visibility = View.GONE
    }

    override fun getPlansRes(res: GetAllPlansRes) {
        // A successful reply with no plans is treated like a failure and shows its message.
        if (!res.success || res.body.isEmpty()) {
            showPlanMessage(res.message)
            return
        }
        setContent()
        plans = res.body
        plansAdapter = MyPlansAdapter(this)
        // The adapter gets the same list submit indexes, so positions match.
        plansAdapter!!.addList(this, plans)
        findViewById<ListView>(R.id.lv_plans).adapter = plansAdapter
    }

    override fun getDowngradePlansRes(res: GetAllPlansRes) {
        getPlansRes(res)
    }

    override fun showBookingSlots(res: BookingSlotsRes) {
        setContent()
        val slots = findViewById<LinearLayout>(R.id.ll_slots)
        // An empty slot list counts as failure: the list is hidden, so submit no longer asks for a
        // slot.
        if (res.success && res.body.isNotEmpty()) {
            slots.visibility = View.VISIBLE
            val list = findViewById<RecyclerView>(R.id.rv_slots)
            list.layoutManager = LinearLayoutManager(this)
            // Slot taps reach adapterOnclick with Constants.BOOK_ISSUE_SLOT, and the row's date
            // comes as the last argument.
            val adapter = BookIssueDateAdapter(this, "common", this)
            list.adapter = adapter
            adapter.addList(res.body)
        } else {
            slots.visibility = View.GONE
            toast(res.message)
        }
    }

    override fun getDeliverySlots(res: ArrayList<String>) {
        val list = ArrayList<String>()
        // Index 0 is a prompt, which submit rejects through selectedItemPosition <= 0.
        list.add("Select a delivery slot")
        list.addAll(res)
        findViewById<Spinner>(R.id.spinner_delivery_slot).adapter = DeliverySlotsSpinnerAdapter(this, list)
    }

    override fun showCities(res: CitiesRes) {
        // ArrayAdapter labels each city with its toString, the same text submit sends as
        // relocationCity.
        val adapter = ArrayAdapter<CitiesRes.CitiesResItem>(this, R.layout.simple_spinner_item, res)
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item)
        findViewById<Spinner>(R.id.spinner_city).adapter = adapter
    }

    override fun showPidDetails(res: PIDDetailRes) {
        // Only leaves the loading state; the details are not shown.
        setContent()
    }

    override fun showBidStatus(res: BIDStatusRes) {
        // Only leaves the loading state; the status is not shown.
        setContent()
    }

    override fun showMsg(string: String?) {
        setContent()
        // A null message is replaced with a generic retry text.
        toast(string ?: "Something went wrong. Please try again.")
    }

    override fun adapterOnclick(itemData: Any, pos: Int, view: Any, op: String, date: Any) {
        // A list item without a title is ignored.
        if (op == Constants.ISSUES && itemData is ReportsModel && itemData.title != null) {
            showForm(itemData.title!!)
        } else if (op == Constants.BOOK_ISSUE_SLOT && itemData is BookingSlotsResBodyData && view is View) {
            // The slot is sent as e.g. "09AM - 11AM", the way the ticket screen shows it.
            val input = SimpleDateFormat("HH:mm:ss", Locale.ROOT)
            val output = SimpleDateFormat("hhaa", Locale.ROOT)
            var start: Date? = null
            var end: Date? = null
            try {
                // A startTime of "09:00:00" parses to 9 in the morning, which the output format
                // turns into "09AM".
                start = input.parse(itemData.startTime)
                end = input.parse(itemData.endTime)
            } catch (e: ParseException) {
                e.printStackTrace()
            }
            // If either time fails to parse, the tap is ignored and the earlier choice stays.
            if (start == null || end == null) return
            slotTime = output.format(start) + " - " + output.format(end)
            // The date is whatever the adapter passed for the row, as a string.
            slotDate = date.toString()
            // The chosen slot is marked as the ticket screen marks it; the one chosen before is cleared.
            selectedSlotView?.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            selectedSlotView?.setBackgroundResource(0)
            // view must be the tapped row, since the highlight goes on its tv_timngs child.
            selectedSlotView = view.findViewById(R.id.tv_timngs)
            selectedSlotView?.setDrawableRight(R.drawable.ic_check)
            selectedSlotView?.setBackgroundResource(R.color.colorLightGreen)
        }
    }

    private fun setLoading() {
        // The loading state stays until a callback calls setContent.
        findViewById<MultiStateView>(R.id.multistateview).viewState = MultiStateView.VIEW_STATE_LOADING
    }

    private fun setContent() {
        findViewById<MultiStateView>(R.id.multistateview).viewState = MultiStateView.VIEW_STATE_CONTENT
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow only closes this screen.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
