/*
 * Shows a list of Steps as a timeline in a RecyclerView, with one row per step holding a title, a
 * status text and a TimelineView marker. Each row's view type comes from its position in the list.
 * That type is handed to the view holder so the timeline line is set up once, when the holder is
 * created. Every holder is styled from the shared TimeLineAttributes, while binding only fills the
 * two text views, so a recycled holder keeps the line setup of the view type it was created for.
 */
package brinovex.com.prime.screens.rewardzone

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

class RewardZoneAdapter(
        var mCtx: Context,
        private val steps: ArrayList<Steps>,
        private var mAttributes: TimeLineAttributes) : RecyclerView.Adapter<RewardZoneAdapter.ReferralStepsViewHolder>() {
    /**
     * Created lazily from the first parent's context and reused for every later row.
     */
    private var mLayoutInflater: LayoutInflater? = null


    /**
     * Delegates to the timeline library, which derives the type from the position and itemCount so
     * the first and last rows can get types different from the middle ones. RecyclerView then only
     * reuses holders between rows of the same type.
     */
    override fun getItemViewType(position: Int): Int {
        return TimelineView.getTimeLineViewType(
                position,
                itemCount
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReferralStepsViewHolder {
        if (mLayoutInflater == null) {
            mLayoutInflater = LayoutInflater.from(parent.context)
        }

        // Each branch inflates item_referral_steps with attachToRoot false, since RecyclerView
        // attaches the row itself.
        val view: View =  if (mAttributes.orientation == Orientation.VERTICAL) {
                mLayoutInflater!!.inflate(R.layout.item_referral_steps, parent, false)
            } else {

                mLayoutInflater!!.inflate(R.layout.item_referral_steps, parent, false)
            }
        return ReferralStepsViewHolder(view, viewType)
    }

    /**
     * Only the texts change per position: steps goes into the status view and stepText into the
     * title view, while the marker and line styling stay as set in the holder's init.
     */
    override fun onBindViewHolder(holder: ReferralStepsViewHolder, position: Int) {
        val step = steps[position]
        holder.status.text = step.steps
        holder.message.text = step.stepText
    }

    override fun getItemCount(): Int {
        return steps.size
    }

    /**
     * Inner so its init can read the adapter's mAttributes; viewType is passed in because initLine
     * needs it before any binding happens.
     */
    inner class ReferralStepsViewHolder(itemView: View, viewType: Int) :
            RecyclerView.ViewHolder(itemView) {
        val message = itemView.findViewById<AppCompatTextView>(R.id.text_timeline_title)
        val status = itemView.findViewById<AppCompatTextView>(R.id.text_status)
        val timeline =
                itemView.findViewById<TimelineView>(R.id.timeline)

        /**
         * Applies every TimeLineAttributes value once per holder; the start and end line colours
         * also take the viewType, so they fit this row's place in the timeline.
         */
        init {
            timeline.initLine(viewType)
            timeline.markerSize = mAttributes.markerSize.toInt()
            timeline.setMarkerColor(mAttributes.markerColor)
            timeline.markerInCenter = mAttributes.markerInCenter
            timeline.setMarkerPaddingLeft(mAttributes.markerLeftPadding)
            timeline.setMarkerPaddingTop(mAttributes.markerTopPadding)
            timeline.setMarkerPaddingRight(mAttributes.markerRightPadding)
            timeline.setMarkerPaddingBottom(mAttributes.markerBottomPadding)
            timeline.linePadding = mAttributes.linePadding
            timeline.setLineWidth(mAttributes.lineWidth)
            timeline.setStartLineColor(mAttributes.startLineColor, viewType)
            timeline.setEndLineColor(mAttributes.endLineColor, viewType)
            timeline.setLineStyle(mAttributes.lineStyle)
            timeline.setLineStyleDashLength(mAttributes.lineDashWidth)
            timeline.setLineStyleDashGap(mAttributes.lineDashGap)
        }
    }

}
