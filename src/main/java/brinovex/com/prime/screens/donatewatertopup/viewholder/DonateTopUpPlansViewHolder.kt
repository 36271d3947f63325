/*
 * Fills one top-up plan row and reports taps on it. bind acts only on
 * RechargeDetailsDescRes.Body.Topuprecharge items: it writes the plan name, litres and price into
 * the row's text views and makes the card hand the item back to the IAdapterClickListener, tagged
 * as Constants.TOP_UP.
 */
package brinovex.com.prime.screens.donatewatertopup.viewholder

import android.content.Context
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatTextView

import kotlinx.android.extensions.LayoutContainer

import brinovex.com.prime.R
import brinovex.com.prime.common.BaseViewholder
import brinovex.com.prime.common.Constants
import brinovex.com.prime.interfaces.IAdapterClickListener
import brinovex.com.prime.models.RechargeDetailsDescRes
import brinovex.com.prime.utils.CommonUtils

/**
 * containerView is forced non-null when passed to BaseViewholder, so a null view throws at
 * construction.
 */
class DonateTopUpPlansViewHolder(override val containerView: View?, var context: Context?, var adapterClickListener: IAdapterClickListener?) : BaseViewholder(containerView!!), LayoutContainer {
    override fun bind(item: Any, context: Context, position: Int) {
        item.let {
            // Any other item type leaves the row's views unchanged.
            if (item is RechargeDetailsDescRes.Body.Topuprecharge) {
                containerView!!.findViewById<AppCompatTextView>(R.id.tv_plan_name).text = item.planName
                // liters is shown as is, so for example 20 becomes "20 litres".
                containerView!!.findViewById<AppCompatTextView>(R.id.tv_plan_litres).text = "${item.liters} litres"
                containerView!!.findViewById<AppCompatTextView>(R.id.tv_price).text = "Price: " + CommonUtils.getRupeesSymbol(context, item.price.toString())
                containerView!!.findViewById<LinearLayout>(R.id.cardview).setOnClickListener {
                    // The listener receives the position captured at bind time and the fixed extra
                    // argument "none". With a null listener the tap does nothing.
                    adapterClickListener?.adapterOnclick(item, position, itemView, Constants.TOP_UP, "none")
                }
            }


        }

    }

}
