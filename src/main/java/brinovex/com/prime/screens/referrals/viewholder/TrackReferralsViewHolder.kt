/*
 * Fills one referral row with a 1-based serial number, the referee's name, the amount with a rupee
 * symbol, and the status.
 */
package brinovex.com.prime.screens.referrals.viewholder

import android.content.Context
import android.view.View

import androidx.appcompat.widget.AppCompatTextView

import kotlinx.android.extensions.LayoutContainer

import brinovex.com.prime.R
import brinovex.com.prime.common.BaseViewholder
import brinovex.com.prime.interfaces.IAdapterClickListener
import brinovex.com.prime.models.ReferralDataWM
import brinovex.com.prime.utils.CommonUtils

class TrackReferralsViewHolder(
    override val containerView: View
    , var context: Context?
    , var adapterClickListener: IAdapterClickListener?
) : BaseViewholder(containerView), LayoutContainer {

    /**
     * Uses the context passed to bind, not the constructor's context property. An item that is not
     * a ReferralDataWM leaves the row untouched, so a recycled row keeps its earlier text.
     */
    override fun bind(item: Any, context: Context, position: Int) {
        if (item is ReferralDataWM) {
            // The adapter position is 0-based, so position 0 shows as 1.
            containerView.findViewById<AppCompatTextView>(R.id.tv_number).setText("${position+1}")
            containerView.findViewById<AppCompatTextView>(R.id.tv_referee_name).setText(item.name)
            if(!item.amount.isNullOrEmpty())
                containerView.findViewById<AppCompatTextView>(R.id.tv_referral_amount).setText(
                    CommonUtils.getRupeesSymbol(context,item.amount))
            else {
                // A null or empty amount shows a bare 0 with no currency symbol.
                containerView.findViewById<AppCompatTextView>(R.id.tv_referral_amount).setText("0")
            }
            containerView.findViewById<AppCompatTextView>(R.id.tv_referral_status).setText(item.status)
        }
    }

}
