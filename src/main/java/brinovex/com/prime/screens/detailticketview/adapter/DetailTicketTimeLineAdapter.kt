/*
 * Shows a ticket's history entries in a RecyclerView as a timeline, one row per
 * DetailTicketResItem. getItemViewType asks TimelineView for a line type based on the row's
 * position and the item count. onCreateViewHolder passes that type into the holder, whose init
 * styles the TimelineView once from the shared TimeLineAttributes. onBindViewHolder then fills in
 * only the content of each item: the marker drawable, an optional header, the date, the time and
 * an HTML message.
 */
package brinovex.com.prime.screens.detailticketview.adapter

import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView
import com.github.vipulasri.timelineview.TimelineView
import brinovex.com.prime.R
import brinovex.com.prime.models.DetailTicketResItem
import brinovex.com.prime.screens.detailticketview.Orientation
import brinovex.com.prime.screens.detailticketview.TimeLineAttributes

/**
 * The adapter keeps the list reference it is given and reads it by position, so later changes to
 * that list only appear after a notify call.
 */
class DetailTicketTimeLineAdapter(private val mTicketsList: ArrayList<DetailTicketResItem>, private var mAttributes: TimeLineAttributes) : RecyclerView.Adapter<DetailTicketTimeLineAdapter.DetailTicketTimeLineViewHolder>() {
    private lateinit var mLayoutInflater: LayoutInflater

    override
    fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DetailTicketTimeLineViewHolder {

        // The inflater is created from the first parent's context and reused for every later row.
        if (!::mLayoutInflater.isInitialized) {
            mLayoutInflater = LayoutInflater.from(parent.context)
        }
        val view = if (mAttributes.orientation == Orientation.VERTICAL) {
            mLayoutInflater.inflate(R.layout.item_detail_ticket, parent, false)
        } else {
            mLayoutInflater.inflate(R.layout.item_detail_ticket, parent, false)
        }

        return DetailTicketTimeLineViewHolder(view, viewType)
    }

    override fun getItemCount() = mTicketsList.size

    /**
     * The type depends on both position and count, so the first, last and middle rows can draw
     * different line ends. Because the holder bakes this type in at creation, a holder is only
     * reused for rows of the same type.
     */
    override fun getItemViewType(position: Int) =
        TimelineView.getTimeLineViewType(position, itemCount)

    override fun onBindViewHolder(holder: DetailTicketTimeLineViewHolder, position: Int) {

        val timeLineModel = mTicketsList[position]

        // The marker drawable is set again on every bind, on top of the color and size set once in
        // the holder's init.
        holder.timeline.marker =
            ContextCompat.getDrawable(holder.itemView.context, R.drawable.ic_radio_on)


        // The header is hidden rather than left as is, so a reused row does not keep showing an
        // earlier item's header.
        if (timeLineModel.header != null) {

            holder.status.visibility = View.VISIBLE

            holder.status.text = timeLineModel.header
        } else
            holder.status.visibility = View.GONE

        holder.date.text = timeLineModel.date
        holder.time.text = timeLineModel.time

        if (timeLineModel.message != null) {

            // The message is parsed as HTML in legacy mode, and LinkMovementMethod makes any links
            // in it clickable.
            holder.message.text = HtmlCompat.fromHtml(timeLineModel.message, HtmlCompat.FROM_HTML_MODE_LEGACY)
            holder.message.movementMethod = LinkMovementMethod.getInstance()
        } else
            holder.message.text = timeLineModel.message
    }

    /**
     * The holder is inner so that its init can read the adapter's mAttributes.
     */
    inner class DetailTicketTimeLineViewHolder(itemView: View, viewType: Int) : RecyclerView.ViewHolder(itemView) {

        val timeline: TimelineView = itemView.findViewById(R.id.timeline)

        val status: AppCompatTextView = itemView.findViewById(R.id.text_status)

        val date: AppCompatTextView = itemView.findViewById(R.id.text_date)

        val time: AppCompatTextView = itemView.findViewById(R.id.text_time)

        val message: AppCompatTextView = itemView.findViewById(R.id.text_timeline_title)

        init {
            // initLine and both line colors take the view type, so each row's line ends match its
            // place in the list.
            timeline.initLine(viewType)
            timeline.markerSize = mAttributes.markerSize.toInt()
            timeline.markerColor = mAttributes.markerColor
            timeline.isMarkerInCenter = mAttributes.markerInCenter
            timeline.markerPaddingLeft = mAttributes.markerLeftPadding
            timeline.markerPaddingTop = mAttributes.markerTopPadding
            timeline.markerPaddingRight = mAttributes.markerRightPadding
            timeline.markerPaddingBottom = mAttributes.markerBottomPadding
            timeline.linePadding = mAttributes.linePadding
            timeline.lineWidth = mAttributes.lineWidth
            timeline.setStartLineColor(mAttributes.startLineColor, viewType)
            timeline.setEndLineColor(mAttributes.endLineColor, viewType)
            timeline.lineStyle = mAttributes.lineStyle
            timeline.lineStyleDashLength = mAttributes.lineDashWidth
            timeline.lineStyleDashGap = mAttributes.lineDashGap
        }
    }
}
