/*
 * Fills one row of the campaign details list from a more-detail entry, setting the header and
 * message texts through the synthetic view properties that LayoutContainer resolves against
 * containerView.
 */
package brinovex.com.prime.screens.referafriend

import android.content.Context
import android.view.View
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_refer_campaign_bottom_sheet.*
import brinovex.com.prime.common.BaseViewholder
import brinovex.com.prime.interfaces.IAdapterClickListener
import brinovex.com.prime.models.ReferralCampaignBannerBody

/**
 * containerView is forced non-null when passed to BaseViewholder, so constructing with a null view
 * throws at once.
 */
class ReferralCampaignDescriptionViewHolder(
        override val containerView: View?,
        var context: Context?,
        var adapterClickListener: IAdapterClickListener?,
) :
        BaseViewholder(containerView!!), LayoutContainer {


    override fun bind(item: Any, context: Context, position: Int) {
        // Items of any other type leave the row's texts unchanged, so a recycled row would keep
        // its old text.
        if (item is ReferralCampaignBannerBody.Banner1.MoreDetail) {
            tv_header.text = item.heading
            tv_message.text = item.details

        }


    }

}
