/*
 * Lists the time slots of one day as "start - end" labels, from model objects that addList
 * supplies. Each bind parses the two HH:mm:ss strings and reprints them as a two-digit hour with
 * AM or PM. It then wires the label's click to the listener given in the constructor, passing the
 * slot, its position, the row view, Constants.BOOK_ISSUE_SLOT and the raw olddate string.
 */
package brinovex.com.prime.screens.report.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import brinovex.com.prime.R
import brinovex.com.prime.common.Constants
import brinovex.com.prime.interfaces.IAdapterClickListener
import brinovex.com.prime.models.BookingSlotsResBodyData
import brinovex.com.prime.utils.inflate

class BookIssueTimingsAdapter(
    var context: Context,
    var layoutId: Int,
    var date: String,
    var olddate: String,
    var iAdapterClickListener: IAdapterClickListener
) : RecyclerView.Adapter<BookIssueTimingsAdapter.ViewHolder>() {
    /**
     * Null until addList; getItemCount returns 0 while it is null or empty.
     */
    var list: ArrayList<BookingSlotsResBodyData>? = null

    fun addList(list: ArrayList<BookingSlotsResBodyData>) {
        this.list = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(
        parent: ViewGroup, viewType: Int
    ): ViewHolder {
        return ViewHolder(parent.inflate(R.layout.layout_book_issue_timings))
    }

    override fun getItemCount(): Int {
        return if (list != null && list!!.size > 0) list!!.size else 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (list!!.size > 0) {
            holder.bind(context, list!![position], position)
        } else {
            holder.bind(context, holder, position)
        }
    }

    inner
    class ViewHolder(val containerView: View) :
        RecyclerView.ViewHolder(containerView) {
        /**
         * Only a BookingSlotsResBodyData is rendered; other objects are ignored.
         */
        fun bind(context: Context, obj: Any, pos: Int) {
            var tv_timngs = containerView.findViewById<AppCompatTextView>(R.id.tv_timngs)
            if (obj is BookingSlotsResBodyData) {
                var sTime = obj.startTime
                var endTime = obj.endTime

                // Locale.ROOT keeps the AM/PM text fixed whatever the device locale.
                var inputFormat = SimpleDateFormat("HH:mm:ss", Locale.ROOT)
                var outputFormat = SimpleDateFormat("hhaa", Locale.ROOT)
                var startDate: Date? = null
                var endDate: Date? = null
                // If either time fails to parse, the exception is only printed, and the non-null
                // assertion below then throws.
                try {
                    startDate = inputFormat.parse(sTime)
                    endDate = inputFormat.parse(endTime)
                } catch (e: ParseException) {
                    e.printStackTrace()
                }


                var start = outputFormat.format(startDate!!)
                var end = outputFormat.format(endDate!!)
                // Minutes are dropped, so "09:30:00" and "18:00:00" become "09AM - 06PM".
                tv_timngs.text = "$start - $end"
                tv_timngs.letterSpacing = 0.13f
                obj.selected = true
                // The listener is attached again on each bind and captures this bind's obj and
                // pos.
                tv_timngs.setOnClickListener {
                    iAdapterClickListener.adapterOnclick(
                        obj, pos, itemView,
                        Constants.BOOK_ISSUE_SLOT, olddate,
                    )
                }
            }
        }
    }
}
