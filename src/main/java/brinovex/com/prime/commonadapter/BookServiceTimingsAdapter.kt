/*
 * Shows booking time slots as tappable labels, turning each slot's "HH:mm:ss" start and end times
 * into an hour-and-AM/PM range. No rows appear until addList supplies data and triggers a full
 * redraw. Tapping a slot highlights it and opens a confirmation dialog with the adapter's date and
 * the slot range. Confirming passes the slot, its position, the row view, Constants.BOOK_SLOT and
 * olddate to iAdapterClickListener. Cancelling restores the label's normal look.
 */
package brinovex.com.prime.commonadapter

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale

import brinovex.com.prime.R
import brinovex.com.prime.common.Constants
import brinovex.com.prime.interfaces.IAdapterClickListener
import brinovex.com.prime.models.BookingSlotsResBodyData
import brinovex.com.prime.utils.inflate

class BookServiceTimingsAdapter(var context: Context,var layoutId:Int,var date:String,var olddate:String, var iAdapterClickListener: IAdapterClickListener) : RecyclerView.Adapter<BookServiceTimingsAdapter.ViewHolder>() {
    /**
     * Null until addList is called; getItemCount reports zero rows for both a null and an empty
     * list.
     */
    var list:ArrayList<BookingSlotsResBodyData>?=null
    private var confirmSlotDialog: Dialog? = null

    /**
     * Keeps the caller's list reference and redraws every row through notifyDataSetChanged.
     */
    fun addList(list: ArrayList<BookingSlotsResBodyData>){
        this.list = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(parent.inflate(R.layout.layout_book_service_timings))
    }

    override fun getItemCount(): Int {
        if (list != null && list!!.isNotEmpty()){
            return list!!.size
        } else {
            return 0
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The else branch passes the holder itself, which bind's type check ignores, so that row
        // stays as inflated.
        if(list!!.isNotEmpty()){
            holder.bind(context,list!![position],position)
        } else {
            holder.bind(context,holder,position)
        }
    }

    inner class ViewHolder (val containerView: View) : RecyclerView.ViewHolder(containerView){
        fun bind(context: Context,item: Any,pos: Int) {
            val btnSlot = itemView.findViewById<AppCompatTextView>(R.id.rButton)

            // Only BookingSlotsResBodyData items are drawn; any other item type leaves the row
            // unchanged.
            when (item) {
                is BookingSlotsResBodyData -> {
                    val start = item.startTime
                    val end = item.endTime
                    val fromCustomDateFormat: SimpleDateFormat = SimpleDateFormat("HH:mm:ss", Locale.ROOT)
                    // Example: "14:00:00" to "15:30:00" shows as "02PM - 03PM", because "hhaa"
                    // keeps only the 12-hour hour and the AM/PM marker, so minutes are dropped.
                    val toCustomDateFormat = SimpleDateFormat("hhaa", Locale.ROOT)

                    var startDate: Date? = null
                    var endDate: Date? = null
                    try {
                        startDate = fromCustomDateFormat.parse(start)
                        endDate = fromCustomDateFormat.parse(end)
                    } catch (e: ParseException) {
                        e.printStackTrace()
                    }
                    val toCustomDateStartDateString = toCustomDateFormat.format(startDate!!)
                    val toCustomDateEndDateString = toCustomDateFormat.format(endDate!!)
                    val time = "$toCustomDateStartDateString - $toCustomDateEndDateString"

                    // Text, colour and background are reset on every bind, because a recycled row
                    // may still carry the highlight from a slot tapped earlier.
                    btnSlot.text = time
                    btnSlot.setTextColor(ContextCompat.getColor(context, R.color.colorBlacklight))
                    btnSlot.setBackgroundResource(R.drawable.bg_round_light_grey)
                    // The highlight is applied before the dialog opens, and only the dialog's
                    // cancel button turns it off again.
                    btnSlot.setOnClickListener {
                        btnSlot.setTextColor(ContextCompat.getColor(context, R.color.halfWhite))
                        btnSlot.setBackgroundResource(R.drawable.tab_background_selected)
                        showDialog(context, item, pos, time,btnSlot)
                    }
                }
            }
        }

        private fun showDialog(
            context: Context,
            data: BookingSlotsResBodyData,
            pos: Int,
            time: String,
            serviceTiming: AppCompatTextView
        ) {
            // Each tap builds a new dialog and stores it in the adapter-wide field, replacing the
            // previous reference.
            confirmSlotDialog =
                Dialog(context, R.style.CustomDialogThemeLightBg)
            confirmSlotDialog!!.setContentView(R.layout.dialog_alert_message)

            // Back or an outside touch closes the dialog without running the cancel handler, so
            // the slot stays highlighted.
            confirmSlotDialog!!.setCancelable(true)

            val dialogTitle = confirmSlotDialog!!.findViewById<TextView>(R.id.dialog_title)
            dialogTitle.text = context.getString(R.string.confirm_slot)

            val stringBuilder = StringBuilder()
            // Two spaces separate the date from the range, for example "<date>  02PM - 03PM".
            stringBuilder.append(date).append("  ")
            stringBuilder.append(time)
            val dialogText = confirmSlotDialog!!.findViewById<TextView>(R.id.dialog_text)
            dialogText.text = stringBuilder

            val tvYes = confirmSlotDialog!!.findViewById<TextView>(R.id.tv_confirm)
            tvYes.text = context.getString(R.string.confirm)
            val tvNo = confirmSlotDialog!!.findViewById<TextView>(R.id.tv_cancel)
            tvNo.text = context.getString(R.string.cancel)

            confirmSlotDialog!!.show()

            // The handlers are attached after show(), but they look up the same views set up above
            // in this dialog's content.
            confirmSlotDialog!!.findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
                // The listener receives olddate, not the date shown in the dialog text.
                iAdapterClickListener.adapterOnclick(data, pos,itemView,Constants.BOOK_SLOT,olddate)
                confirmSlotDialog!!.dismiss()
            }
            confirmSlotDialog!!.findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
                serviceTiming.setTextColor(ContextCompat.getColor(context, R.color.colorBlacklight))
                serviceTiming.setBackgroundResource(R.drawable.bg_round_light_grey)
                confirmSlotDialog!!.dismiss()
            }
        }
    }
}
