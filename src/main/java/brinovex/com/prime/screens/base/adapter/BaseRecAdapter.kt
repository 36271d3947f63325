/*
 * Drives one RecyclerView list whose rows all use the single layout given as layoutId. That layout
 * picks which view holder class onCreateViewHolder builds, so each screen reuses this adapter by
 * passing its own row layout and click listener. addList swaps in the data and redraws;
 * onBindViewHolder hands each element, untyped, to the holder's bind.
 */
package brinovex.com.prime.screens.base.adapter

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import brinovex.com.prime.R
import brinovex.com.prime.common.BaseViewholder
import brinovex.com.prime.interfaces.IAdapterClickListener
import brinovex.com.prime.screens.devicelist.viewholder.DeviceListViewHolder
import brinovex.com.prime.screens.donatewatertopup.viewholder.DonateTopUpPlansViewHolder
import brinovex.com.prime.screens.myrecharges.viewholder.MyRechargeViewHolder
import brinovex.com.prime.screens.recharge.RechargeViewHolder
import brinovex.com.prime.screens.referafriend.ReferralCampaignDescriptionViewHolder
import brinovex.com.prime.screens.referrals.viewholder.TrackReferralsViewHolder
import brinovex.com.prime.screens.report.viewholder.ReportViewHolder
import brinovex.com.prime.screens.trackmytickets.viewholder.TrackMyTicketsViewHolder
import brinovex.com.prime.screens.watertestreport.WaterTestReportDescriptionViewHolder
import brinovex.com.prime.screens.watertestreport.WaterTestReportViewHolder
import brinovex.com.prime.screens.wifinetworks.viewholder.WifiNetworksViewHolder
import brinovex.com.prime.utils.inflate

/**
 * One adapter serves many lists, and the layout in layoutId chooses the view holder.
 */
class BaseRecAdapter(
    var context: Context,
    var layoutId: Int,
    var adapterType: String? = "common",
    var adapterClickListener: IAdapterClickListener? = null
) : RecyclerView.Adapter<BaseViewholder>() {
    /**
     * Holds elements of any type; each holder's bind must accept what the screen put here.
     */
    var list: List<*>? = null

    /**
     * Keeps the passed reference rather than a copy, and notifyDataSetChanged redraws every row.
     */
    fun addList(list: List<*>) {
        this.list = list
        this.notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewholder {

        // Every row uses the same layout from layoutId, and viewType is ignored.
        val view = parent.inflate(layoutId)

        // layoutId must match one of the layouts below, or reading holder at the return throws.
        lateinit var holder: BaseViewholder
        // Each branch passes adapterClickListener with !!, so creating a holder with a null
        // listener throws.
        when (layoutId) {
            R.layout.item_recharges -> {
                holder = RechargeViewHolder(view, context, adapterClickListener!!)
            }

            R.layout.item_wifi_networks -> {
                holder = WifiNetworksViewHolder(view, context, adapterClickListener!!)
            }
            R.layout.item_device_list -> {
                holder = DeviceListViewHolder(view, context, adapterClickListener!!)
            }

            R.layout.item_refer_campaign_bottom_sheet -> {
                holder = ReferralCampaignDescriptionViewHolder(view, context, adapterClickListener!!)
            }

            R.layout.item_water_report_bottom_sheet -> {
                holder = WaterTestReportDescriptionViewHolder(view, context, adapterClickListener!!)
            }

            R.layout.item_track_my_tickets -> {
                holder = TrackMyTicketsViewHolder(view, context, adapterClickListener!!)
            }

            R.layout.item_donate_top_up_plans -> {
                holder = DonateTopUpPlansViewHolder(view, context, adapterClickListener!!)
            }

            R.layout.item_track_referrals -> {
                holder = TrackReferralsViewHolder(view, context, adapterClickListener!!)
            }

            R.layout.item_report_issue -> {
                holder = ReportViewHolder(view, context, adapterClickListener!!)
            }

            R.layout.item_my_recharges -> {
                holder = MyRechargeViewHolder(view, context, adapterClickListener!!)
            }


            R.layout.item_water_test_report -> {
                holder = WaterTestReportViewHolder(view, context, adapterClickListener!!)
            }

        }

        return holder
    }

    override fun getItemCount(): Int {
        // A null list counts as zero rows, so no holders are created before addList.
        return list?.size ?: 0
    }

    override fun onBindViewHolder(holder: BaseViewholder, position: Int) {
        val data: Any
        // With an empty or null list getItemCount is 0, so the else branch, which passes the
        // holder itself as data, is not reached through normal RecyclerView binding.
        if (list != null && !list!!.isEmpty()) {
            // A null element throws here on the !!.
            data = list!![position]!!
            holder.bind(data, context, position)
        } else {
            holder.bind(holder, context, position)
        }
    }

    // item id is the adapter position
    override fun getItemId(position: Int): Long {
        // Ids follow position, so after addList a given id names a slot, not a particular element;
        // position 3 always gets id 3.
        return position.toLong()
    }


}
