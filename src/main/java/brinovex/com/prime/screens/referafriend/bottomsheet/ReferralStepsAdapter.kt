/*
 * Shows referral steps as a RecyclerView timeline. Each row holds two texts and a TimelineView.
 * The view type from TimelineView.getTimeLineViewType decides each row's line shape. All marker
 * and line styling is copied from the shared TimeLineAttributes when a holder is created. Binding
 * only sets the texts from the matching Steps entry.
 */
package brinovex.com.prime.screens.referafriend.bottomsheet

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.github.vipulasri.timelineview.TimelineView
import brinovex.com.prime.R
import brinovex.com.prime.models.input.Steps
import brinovex.com.prime.screens.detailticketview.Orientation
import brinovex.com.prime.screens.detailticketview.TimeLineAttributes

class ReferralStepsAdapter(
        var mCtx: Context,
        private val steps: ArrayList<Steps>,
        private var mAttributes: TimeLineAttributes
) : RecyclerView.Adapter<ReferralStepsAdapter.ReferralStepsViewHolder>() {

    /**
     * Created from the first parent's context and then reused for every later row.
     */
    private lateinit var mLayoutInflater: LayoutInflater

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReferralStepsViewHolder {
        if (!::mLayoutInflater.isInitialized) {
            mLayoutInflater = LayoutInflater.from(parent.context)
        }
        // Both orientation branches inflate the same item layout, so rows look alike in either
        // orientation.
        val view: View = if (mAttributes.orientation === Orientation.VERTICAL) mLayoutInflater.inflate(
                R.layout.item_referral_steps,
                parent,
                false
        ) else mLayoutInflater.inflate(R.layout.item_referral_steps, parent, false)

        // The view type is passed to the holder so its init can set the line shape once.
        return ReferralStepsViewHolder(view, viewType)
    }

    override fun getItemCount(): Int {
        return steps.size
    }

    // The timeline view type marks the first, middle and last rows
    override fun getItemViewType(position: Int): Int {
        return TimelineView.getTimeLineViewType(position, itemCount)
    }


    override fun onBindViewHolder(holder: ReferralStepsViewHolder, position: Int) {
        val step = steps[position]
        // steps fills the status view and stepText fills the title view.
        holder.status.text = step.steps
        holder.message.text = step.stepText

    }

    /**
     * Inner, so init can read the adapter's mAttributes.
     */
    inner class ReferralStepsViewHolder(itemView: View, viewType: Int) : RecyclerView.ViewHolder(itemView) {
        val status: AppCompatTextView = itemView.findViewById(R.id.text_status)
        val message: AppCompatTextView = itemView.findViewById(R.id.text_timeline_title)
        val timeline: TimelineView = itemView.findViewById(R.id.timeline)


        /**
         * Styling is applied once per holder, not per bind. A holder is only recycled for rows of
         * its own view type, so its line shape stays right. Attributes changed later reach only
         * newly created holders.
         */
        init {

            // For example, with 3 steps, row 0 gets the first-row type, row 1 the middle type and
            // row 2 the last type, so each draws only the line segments that fit its place.
            timeline.initLine(viewType)

            // toInt truncates, so a marker size of 20.7 becomes 20.
            timeline.markerSize = mAttributes.markerSize.toInt()
            timeline.markerColor = mAttributes.markerColor
            timeline.isMarkerInCenter = mAttributes.markerInCenter
            timeline.markerPaddingLeft = mAttributes.markerLeftPadding
            timeline.markerPaddingTop = mAttributes.markerTopPadding
            timeline.markerPaddingRight = mAttributes.markerRightPadding
            timeline.markerPaddingBottom = mAttributes.markerBottomPadding


            timeline.linePadding = mAttributes.linePadding
            timeline.lineWidth = mAttributes.lineWidth
            // The line colours take the view type too, so a row's colours match the segments it
            // draws.
            timeline.setStartLineColor(mAttributes.startLineColor, viewType)
            timeline.setEndLineColor(mAttributes.endLineColor, viewType)

            timeline.lineStyle = mAttributes.lineStyle
            timeline.lineStyleDashLength = mAttributes.lineDashWidth
            timeline.lineStyleDashGap = mAttributes.lineDashGap


        }
    }


}
