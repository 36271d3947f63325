/*
 * addList swaps in the whole list of days and redraws every row. Each bind formats its day's date
 * and shows the no-slots label only for an empty day. It then hands a new horizontal slot adapter
 * the shown date, the raw date and this adapter's own listener, so slot clicks skip this class
 * entirely.
 */
package brinovex.com.prime.commonadapter

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale

import brinovex.com.prime.R
import brinovex.com.prime.interfaces.IAdapterClickListener
import brinovex.com.prime.models.BookingSlotsResBody
import brinovex.com.prime.utils.inflate

/**
 * One row per service date, holding that date's slots in a BookServiceTimingsAdapter. A tapped
 * and confirmed slot reaches listener with the date as the server sent it ("yyyy-MM-dd").
 */
class BookServiceAdapter(var context: Context, var listener: IAdapterClickListener) :
    RecyclerView.Adapter<BookServiceAdapter.ViewHolder>() {
    /**
     * Null until addList runs; getItemCount then reports 0, so the !! in onBindViewHolder is not
     * reached before a list arrives.
     */
    var list: ArrayList<BookingSlotsResBody>? = null

    fun addList(list: ArrayList<BookingSlotsResBody>) {
        // The caller's list is stored as is, not copied; later changes to it appear only after
        // another notify.
        this.list = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(parent.inflate(R.layout.layout_book_service_date))
    }

    override fun getItemCount(): Int = list?.size ?: 0

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(list!![position])
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(day: BookingSlotsResBody) {
            // "2024-03-05" is shown as "5 Mar, Tue"; a date in another form is shown as sent.
            val shownDate = try {
                // Locale.ROOT keeps parsing and formatting apart from the device language. parse
                // reads only a leading date and ignores trailing text, so "2024-03-05T10:00" also
                // shows as "5 Mar, Tue".
                SimpleDateFormat("d MMM, EEE", Locale.ROOT)
                    .format(SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).parse(day.date)!!)
            } catch (e: ParseException) {
                day.date
            }
            itemView.findViewById<AppCompatTextView>(R.id.tv_date).text = shownDate
            itemView.findViewById<AppCompatTextView>(R.id.tv_no_slots).visibility =
                if (day.data.isEmpty()) View.VISIBLE else View.GONE
            // A fresh slot adapter on every bind, so a recycled row cannot keep the previous day's
            // slots or dates.
            val slots = BookServiceTimingsAdapter(
                context, R.layout.layout_book_service_timings, shownDate, day.date, listener
            )
            slots.addList(day.data)
            val rvSlots = itemView.findViewById<RecyclerView>(R.id.rv_slots)
            rvSlots.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            rvSlots.adapter = slots
        }
    }
}
