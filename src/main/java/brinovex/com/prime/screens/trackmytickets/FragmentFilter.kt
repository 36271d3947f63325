/*
 * Shows a bottom sheet where the user picks a ticket status and a time range, then sends both back
 * to TrackMyTicketsActivity. The caller must call saveSelection before show: it stores the choices
 * through CommonUtils, and onCreate reads them back. onStart expands the sheet and checks the
 * radio buttons whose label text equals the stored strings. The radio listeners then overwrite the
 * fields with the label of the tapped button. Apply turns the time label into a day count, calls
 * the activity's filterTrackMyTicket and dismisses the sheet, and dismissal notifies the optional
 * listener.
 */
package brinovex.com.prime.screens.trackmytickets

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import brinovex.com.prime.R
import brinovex.com.prime.utils.CommonUtils

class FragmentFilter : BottomSheetDialogFragment(), View.OnClickListener {

    /**
     * Holds the label text of the chosen status button, not its id. onStart compares it against
     * the labels, and onClick passes it to the activity unchanged.
     */
    private var selectedTicketOption: String? = null
    /**
     * Holds the time button's label. onClick compares it with the literals "Last 30 days" and
     * "Last 3 months", so a reload only happens when the layout labels read exactly that.
     */
    private var selectedTimeOption: String? = null
    var mView: View? = null
    /**
     * Set in onActivityCreated. onClick casts it to TrackMyTicketsActivity, so hosting the sheet
     * in any other activity throws ClassCastException on Apply.
     */
    lateinit var mContext: Context

    //region #Dismiss Listener
    private var onDismissListener: OnDismissListener? = null

    fun setDismissListener(dismissListener: OnDismissListener) {
        onDismissListener = dismissListener
    }

    interface OnDismissListener {
        fun onDismiss(myDialogFragment: FragmentFilter)
    }
    //endregion

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mView = inflater.inflate(R.layout.layout_fragment_filter, container, false)
        return mView
    }

    /**
     * Stores the choices so that onCreate can read them back, so it must run before the sheet is
     * shown.
     */
    fun saveSelection(selectedTicketOption: String,selectedTimeOption: String) {
            CommonUtils.saveTicketType(selectedTicketOption)
            CommonUtils.saveTimeType(selectedTimeOption)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // These are the values saved by saveSelection, or whatever CommonUtils returns if none were
        // saved.
        selectedTicketOption = CommonUtils.getTicketType()
        selectedTimeOption = CommonUtils.getTimeType()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        mContext = requireActivity()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each listener stores the checked button's visible text. Changing a label in the layout
        // therefore changes the value sent to the activity.
        requireView().findViewById<RadioGroup>(R.id.rg_ticket).setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.rb_all-> {
                    selectedTicketOption=requireView().findViewById<RadioButton>(R.id.rb_all).text.toString()
                }
                R.id.rb_open-> {
                    selectedTicketOption=requireView().findViewById<RadioButton>(R.id.rb_open).text.toString()
                }
                R.id.rb_resolved-> {
                    selectedTicketOption=requireView().findViewById<RadioButton>(R.id.rb_resolved).text.toString()
                }
                R.id.rb_cancelled-> {
                    selectedTicketOption=requireView().findViewById<RadioButton>(R.id.rb_cancelled).text.toString()
                }
            }
        }
        requireView().findViewById<RadioGroup>(R.id.rg_time).setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.rb_30_days-> {
                    selectedTimeOption=requireView().findViewById<RadioButton>(R.id.rb_30_days).text.toString()
                }
                R.id.rb_3_months-> {
                    selectedTimeOption=requireView().findViewById<RadioButton>(R.id.rb_3_months).text.toString()
                }
            }
        }
        requireView().findViewById<AppCompatButton>(R.id.btn_apply).setOnClickListener(this)
    }

    override fun onStart() {
        super.onStart()
        // The inflated root sits inside the bottom sheet container, so its parent is the view that
        // carries the BottomSheetBehavior. Forcing STATE_EXPANDED opens the sheet at full height
        // instead of the peek height.
        val bottomSheet = requireView().parent as View
        val behavior = BottomSheetBehavior.from(bottomSheet)
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
        // If no label matches the stored string, no button is checked. Calling check() also fires
        // the listeners set in onViewCreated, which write back the same label.
        if(selectedTicketOption == requireView().findViewById<RadioButton>(R.id.rb_all).text.toString()){
            requireView().findViewById<RadioGroup>(R.id.rg_ticket).check(R.id.rb_all)
        } else if(selectedTicketOption == requireView().findViewById<RadioButton>(R.id.rb_open).text.toString()){
            requireView().findViewById<RadioGroup>(R.id.rg_ticket).check(R.id.rb_open)
        } else if(selectedTicketOption == requireView().findViewById<RadioButton>(R.id.rb_resolved).text.toString()){
            requireView().findViewById<RadioGroup>(R.id.rg_ticket).check(R.id.rb_resolved)
        } else if(selectedTicketOption == requireView().findViewById<RadioButton>(R.id.rb_cancelled).text.toString()){
            requireView().findViewById<RadioGroup>(R.id.rg_ticket).check(R.id.rb_cancelled)
        }
        if(selectedTimeOption == requireView().findViewById<RadioButton>(R.id.rb_30_days).text.toString()){
            requireView().findViewById<RadioGroup>(R.id.rg_time).check(R.id.rb_30_days)
        } else if(selectedTimeOption == requireView().findViewById<RadioButton>(R.id.rb_3_months).text.toString()){
            requireView().findViewById<RadioGroup>(R.id.rg_time).check(R.id.rb_3_months)
        }
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.btn_apply -> {
                (mContext as TrackMyTicketsActivity).findViewById<AppCompatTextView>(R.id.tv_filter_text).text = selectedTimeOption
                // If the time label matches neither literal, no reload is requested, but the label
                // is still updated and the sheet still closes.
                when (selectedTimeOption) {
                    "Last 30 days" -> {
                        (mContext as TrackMyTicketsActivity).filterTrackMyTicket(selectedTicketOption,"30")
                    }
                    "Last 3 months" -> {
                        (mContext as TrackMyTicketsActivity).filterTrackMyTicket(selectedTicketOption,"90")
                    }
                }
                dismiss()
            }
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // The listener is optional. It also runs after the dismiss() in onClick.
        if (onDismissListener != null) onDismissListener!!.onDismiss(this)
    }
}
