/*
 * Binds refer-and-earn steps into the rows of a timeline, one row per ReferAndEarnMoreSteps entry.
 * getItemViewType asks TimelineView for a type based on position and count. The view holder passes
 * that type to initLine and to the line colour setters, so start, end and middle rows can draw
 * their lines differently. Each holder applies the shared TimeLineAttributes styling once, when it
 * is created. onBindViewHolder picks each row's marker from its MarkerStatus tier and the
 * referralCount given at construction, then fills in the image, the texts and the amount.
 */
package brinovex.com.prime.screens.referafriend

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.github.vipulasri.timelineview.TimelineView
import brinovex.com.prime.R
import brinovex.com.prime.models.input.MarkerStatus
import brinovex.com.prime.models.input.ReferAndEarnMoreSteps
import brinovex.com.prime.screens.detailticketview.Orientation
import brinovex.com.prime.screens.detailticketview.TimeLineAttributes
import brinovex.com.prime.utils.CommonUtils

class ReferMoreTimeLineAdapter(
    private val mStepsList: ArrayList<ReferAndEarnMoreSteps>,
    private var mAttributes: TimeLineAttributes,
    private val referralCount:Int
) : RecyclerView.Adapter<ReferMoreTimeLineAdapter.ReferMoreTimeLineViewHolder>() {
    /**
     * Created lazily from the first parent's context and reused for every later row.
     */
    private var mLayoutInflater: LayoutInflater? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReferMoreTimeLineViewHolder {
        if (mLayoutInflater == null) {
            mLayoutInflater = LayoutInflater.from(parent.context)
        }
        // Both orientations inflate the same layout, so the orientation attribute does not change
        // the row view.
        val view: View =
            if (mAttributes.orientation === Orientation.VERTICAL) {
                mLayoutInflater!!.inflate(R.layout.item_refer_more_earn_steps, parent, false)
            } else {
                mLayoutInflater!!.inflate(R.layout.item_refer_more_earn_steps, parent, false)
            }
        return ReferMoreTimeLineViewHolder(view, viewType)
    }

    override fun getItemCount(): Int {
        return mStepsList.size
    }

    override fun getItemViewType(position: Int): Int {
        return TimelineView.getTimeLineViewType(position, itemCount)
    }

    override fun onBindViewHolder(holder: ReferMoreTimeLineViewHolder, position: Int) {
        val steps: ReferAndEarnMoreSteps = mStepsList[position]
        // The check marker appears only on the tier that matches the count: BRONZE for 1 or less,
        // SILVER for 2 to 5, GOLD for 6 or more. With referralCount 3, SILVER gets check_2, while
        // BRONZE keeps ellipse_6 and GOLD keeps ellipse_8.
        when (steps.markerStatus) {
            MarkerStatus.BRONZE -> {
                if(referralCount <= 1){
                    holder.timeline.marker = ContextCompat.getDrawable(holder.itemView.context, R.drawable.check_2)
                }else{
                    holder.timeline.marker = ContextCompat.getDrawable(holder.itemView.context, R.drawable.ellipse_6)
                }
            }
            MarkerStatus.SILVER -> {
                if (referralCount in 2..5){
                    holder.timeline.marker = ContextCompat.getDrawable(holder.itemView.context, R.drawable.check_2)
                }else{
                    holder.timeline.marker = ContextCompat.getDrawable(holder.itemView.context, R.drawable.ellipse_7)
                }
            }
            MarkerStatus.GOLD -> {
                if(referralCount >= 6){
                    holder.timeline.marker = ContextCompat.getDrawable(holder.itemView.context, R.drawable.check_2)
                }else{
                    holder.timeline.marker = ContextCompat.getDrawable(holder.itemView.context, R.drawable.ellipse_8)
                }
            }
        }
        holder.image.setImageResource(steps.image)
        holder.status.text = steps.header
        holder.message.text = steps.message
        holder.referral.text = steps.referral
        // The amount text is built by CommonUtils.getRupeesSymbol using the row's context.
        holder.money.text = CommonUtils.getRupeesSymbol(holder.itemView.context,steps.amount)
    }

    /**
     * An inner class, so its init block can read mAttributes from the adapter.
     */
    inner class ReferMoreTimeLineViewHolder(itemView: View, viewType: Int) : RecyclerView.ViewHolder(itemView) {

        val status: AppCompatTextView = itemView.findViewById(R.id.text_status)
        val money: AppCompatTextView = itemView.findViewById(R.id.text_money)
        val message: AppCompatTextView = itemView.findViewById(R.id.text_timeline_title)
        val referral: AppCompatTextView = itemView.findViewById(R.id.tv_money_per_referral)
        val timeline: TimelineView = itemView.findViewById(R.id.timeline)
        val image: AppCompatImageView = itemView.findViewById(R.id.iv_referral_image)

        /**
         * Styling runs once per holder rather than on each bind, because viewType fixes the line
         * shape for the holder's lifetime and RecyclerView reuses holders only for rows of the
         * same type.
         */
        init {
            timeline.initLine(viewType)
            // toInt drops any fractional part of the configured marker size.
            timeline.markerSize = mAttributes.markerSize.toInt()
            timeline.markerColor = mAttributes.markerColor
            timeline.setMarkerInCenter(mAttributes.markerInCenter)
            timeline.markerPaddingLeft = mAttributes.markerLeftPadding
            timeline.markerPaddingTop = mAttributes.markerTopPadding
            timeline.markerPaddingRight = mAttributes.markerRightPadding
            timeline.markerPaddingBottom = mAttributes.markerBottomPadding
            timeline.linePadding = mAttributes.linePadding
            timeline.lineWidth = mAttributes.lineWidth
            // The view type is passed along so the line colour is applied to the segments that
            // exist for this row's position.
            timeline.setStartLineColor(mAttributes.startLineColor, viewType)
            timeline.setEndLineColor(mAttributes.endLineColor, viewType)
            timeline.lineStyle = mAttributes.lineStyle
            timeline.lineStyleDashLength = mAttributes.lineDashWidth
            timeline.lineStyleDashGap = mAttributes.lineDashGap
        }
    }
}
