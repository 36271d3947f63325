/*
 * Shows a String item as the row's network name and forwards taps on that name to the adapter
 * listener, with the item, its position and the WIFI_NETWORK_NAME tag.
 */
package brinovex.com.prime.screens.wifinetworks.viewholder

import android.content.Context
import android.view.View

import androidx.appcompat.widget.AppCompatTextView

import kotlinx.android.extensions.LayoutContainer

import brinovex.com.prime.R
import brinovex.com.prime.common.BaseViewholder
import brinovex.com.prime.common.Constants
import brinovex.com.prime.interfaces.IAdapterClickListener

class WifiNetworksViewHolder(override val containerView: View,var context: Context?,var adapterClickListener: IAdapterClickListener?) : BaseViewholder(containerView), LayoutContainer {
    override fun bind(item: Any, context: Context, position: Int) {

        // Non-String items leave the previous text in place, but still get the tap handler.
        if(item is String){
            containerView.findViewById<AppCompatTextView>(R.id.tv_network_name).text = item
         }
        containerView.findViewById<AppCompatTextView>(R.id.tv_network_name).setOnClickListener{
           when{
               // Without a listener, taps do nothing.
               adapterClickListener != null -> {
                   adapterClickListener?.adapterOnclick(item, position, itemView, Constants.WIFI_NETWORK_NAME, "none")
               }
           }
        }
    }
}
