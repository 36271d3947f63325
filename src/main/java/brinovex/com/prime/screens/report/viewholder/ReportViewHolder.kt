/*
 * Binds a report row: it shows the title of a ReportsModel item and reports taps on the row to the
 * adapter's click listener, tagged with Constants.ISSUES and the extra value "none".
 */
package brinovex.com.prime.screens.report.viewholder

import android.content.Context
import android.view.View

import androidx.appcompat.widget.AppCompatTextView

import kotlinx.android.extensions.LayoutContainer

import brinovex.com.prime.R
import brinovex.com.prime.common.BaseViewholder
import brinovex.com.prime.common.Constants
import brinovex.com.prime.interfaces.IAdapterClickListener
import brinovex.com.prime.models.input.ReportsModel

class ReportViewHolder(
    override val containerView: View,
    var context: Context?,
    var adapterClickListener: IAdapterClickListener?
) : BaseViewholder(containerView), LayoutContainer {
    override fun bind(item: Any, context: Context, position: Int) {
        // Other item types leave whatever title the recycled row already showed.
        if (item is ReportsModel) {
            containerView.findViewById<AppCompatTextView>(R.id.tv_title_parent)
                .setText(item.title)
        }
        // The listener is set whatever the item type. When adapterClickListener is null, a tap
        // does nothing.
        containerView.setOnClickListener {
            adapterClickListener?.adapterOnclick(
                item,
                position,
                itemView,
                Constants.ISSUES,
                "none"
            )
        }
    }

}
