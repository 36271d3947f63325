/*
 * Binds one device row: it shows the item's purifierid, starts the radio icon as off, and on a tap
 * switches the icon on and forwards the item, position and view to the adapter listener tagged
 * with Constants.PURIFIER.
 */
package brinovex.com.prime.screens.devicelist.viewholder

import android.content.Context
import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import kotlinx.android.extensions.LayoutContainer

import brinovex.com.prime.R
import brinovex.com.prime.common.BaseViewholder
import brinovex.com.prime.common.Constants
import brinovex.com.prime.interfaces.IAdapterClickListener
import brinovex.com.prime.models.DeviceListResResultData

class DeviceListViewHolder(override val containerView: View,
                           var context: Context?,
                           var adapterClickListener: IAdapterClickListener?) : BaseViewholder(containerView), LayoutContainer {
    override fun bind(item: Any, context: Context, position: Int) {
        if (item is DeviceListResResultData) {
            containerView.findViewById<AppCompatTextView>(R.id.tv_device_name).text = item.purifierid
            // Every bind resets the icon to off, whatever icon the row showed before.
            containerView.findViewById<AppCompatImageView>(R.id.iv_button).setImageResource(R.drawable.ic_radio_off)
            item.selected = true
            // The listener captures this bind's item and position; if adapterClickListener is
            // null, a tap only changes the icon.
            itemView.setOnClickListener {
                containerView.findViewById<AppCompatImageView>(R.id.iv_button).setImageResource(R.drawable.ic_radio_on)
                adapterClickListener?.adapterOnclick(item, position, itemView, Constants.PURIFIER)
            }
        }
    }


}
