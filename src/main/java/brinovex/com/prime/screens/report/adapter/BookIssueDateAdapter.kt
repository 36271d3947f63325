/*
 * Shows bookable slots grouped by day, with one row per BookingSlotsResBody and a nested list of
 * that day's time slots. addList stores the day list and redraws everything. Each bind writes the
 * raw date and a reformatted date into the row. It then builds a fresh BookIssueTimingsAdapter for
 * that day's slot data and hands it the same click listener, so slot taps go back to whoever gave
 * this adapter its listener.
 */
package brinovex.com.prime.screens.report.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.text.SimpleDateFormat
import brinovex.com.prime.R
import brinovex.com.prime.customviews.DecoratorView
import brinovex.com.prime.interfaces.IAdapterClickListener
import brinovex.com.prime.models.BookingSlotsResBody
import brinovex.com.prime.utils.inflate

class BookIssueDateAdapter(
    var context: Context, var adapterType: String = "common",
    var adapterClickListener: IAdapterClickListener? = null
) :
    RecyclerView.Adapter<BookIssueDateAdapter.BookIssueDateViewHolder>() {
    /**
     * Stays null until addList is called; getItemCount reports 0 while it is null or empty, so
     * onBindViewHolder only runs once it holds items.
     */
    var list: ArrayList<BookingSlotsResBody>? = null

    /**
     * Keeps the caller's list object rather than a copy, so later edits by the caller appear on
     * the next bind; notifyDataSetChanged redraws every row.
     */
    fun addList(list: ArrayList<BookingSlotsResBody>) {
        this.list = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BookIssueDateViewHolder {
        return BookIssueDateViewHolder(parent.inflate(R.layout.layout_book_issue))
    }

    override fun getItemCount(): Int {
        return if (list != null && list!!.size > 0) list!!.size else 0
    }

    override fun onBindViewHolder(holder: BookIssueDateViewHolder, position: Int) {
        if (list!!.size > 0) {
            holder.bind(context, list!![position], position)
        } else {
            holder.bind(context, holder, position)
        }
    }

    inner class BookIssueDateViewHolder(val containerView: View) :
        RecyclerView.ViewHolder(containerView) {
        /**
         * Only a BookingSlotsResBody produces output; any other object leaves the row as it is.
         */
        fun bind(context: Context, obj: Any, pos: Int) {
            var tv_date = containerView.findViewById<AppCompatTextView>(R.id.tv_date)
            var tv_olddate = containerView.findViewById<AppCompatTextView>(R.id.tv_olddate)
            if (obj is BookingSlotsResBody) {
                val oldDate = obj.date
                // The same formatter parses the yyyy-MM-dd text and, after applyPattern, formats
                // it as day number, short month and short weekday in the default locale, which is
                // then uppercased. A date that does not match throws ParseException, which is not
                // caught here.
                var sdf = SimpleDateFormat("yyyy-MM-dd")
                val parsedDate = sdf.parse(oldDate)
                sdf.applyPattern("d MMM, E")
                tv_olddate.text = oldDate
                // A day with no slots shows only the raw date, because the formatted header is
                // hidden.
                if (obj.data.isEmpty()) {
                    tv_date.visibility = View.GONE
                } else {
                    val newDate: String = sdf.format(parsedDate!!)
                    tv_date.text = newDate.toUpperCase()
                    tv_date.visibility = View.VISIBLE
                }
                val rv_book_slot_timings =
                    containerView.findViewById<RecyclerView>(R.id.rv_book_slot_timings)

                // The layout manager is replaced on every bind, including for recycled rows.
                rv_book_slot_timings.layoutManager = LinearLayoutManager(context)
                rv_book_slot_timings.setHasFixedSize(true)
                var dividerItemDecoration =
                    ContextCompat.getDrawable(context, R.drawable.divider)?.let {
                        DecoratorView(
                            it
                        )
                    }

                // This throws if the divider drawable cannot be resolved. A reused row keeps the
                // divider it already has.
                if (rv_book_slot_timings.itemDecorationCount == 0) rv_book_slot_timings.addItemDecoration(dividerItemDecoration!!)
                // The new child adapter reads both date strings back from the text views just set,
                // so it must be created after them. A null adapterClickListener throws here.
                val adapter = BookIssueTimingsAdapter(
                    context, R.layout.layout_book_service_timings,
                    tv_date.text.toString(),
                    tv_olddate.text.toString(), adapterClickListener!!
                )
                rv_book_slot_timings.adapter = adapter
                // The same slot list as obj.data, reached again by position.
                adapter.addList(list!!.get(pos).data)
            }
        }
    }
}
