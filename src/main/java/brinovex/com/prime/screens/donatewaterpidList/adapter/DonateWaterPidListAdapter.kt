/*
 * Shows one row per customer, labelled "Top-Up >>" or "Donate Litres" according to the type string
 * given at construction. A tap on a row passes the item, its position and the row view to the
 * click listener, tagged TOP_UP or DONATE_LITRES. The list is supplied through addList, which
 * redraws every row, and until then the count is zero.
 */
package brinovex.com.prime.screens.donatewaterpidList.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.extensions.LayoutContainer

import brinovex.com.prime.R
import brinovex.com.prime.common.Constants
import brinovex.com.prime.interfaces.IAdapterClickListener
import brinovex.com.prime.models.DonateWaterPidListResBody
import brinovex.com.prime.utils.inflate

class DonateWaterPidListAdapter(var context: Context, var type: String,var iAdapterClickListener: IAdapterClickListener) :
    RecyclerView.Adapter<DonateWaterPidListAdapter.ViewHolder>() {
    var list: ArrayList<DonateWaterPidListResBody>? = null

    /**
     * The given list is kept as is, not copied, and notifyDataSetChanged rebinds all rows.
     */
    fun addList(list: ArrayList<DonateWaterPidListResBody>) {
        this.list = list
        notifyDataSetChanged()
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = parent.inflate(R.layout.item_purifier_data_list)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, pos: Int) {
        // bind fills a row only when its item is a DonateWaterPidListResBody; any other argument,
        // such as the holder passed in the else branch, leaves the row untouched.
        if (list!!.size > 0) {
            holder.bind(context, list!![pos], pos)
        } else {
            holder.bind(context, holder, pos)
        }
    }

    /**
     * Returns 0 for both a null list and an empty one, so onBindViewHolder is only reached while
     * the list holds items.
     */
    override fun getItemCount(): Int {
        return if (list != null) {
            if (list!!.size > 0) {
                list!!.size
            } else {
                0
            }
        } else {
            0
        }
    }

    inner class ViewHolder(override val containerView: View) :
        RecyclerView.ViewHolder(containerView), LayoutContainer {
        fun bind(context: Context, item: Any, pos: Int) {
            if (item is DonateWaterPidListResBody) {
                containerView.findViewById<AppCompatTextView>(R.id.tv_pid_school_name).text = "${item.customer.firstname} ${item.customer.lastname}"
                // The match is exact and case-sensitive: "Top-Up" gives the top-up label, and any
                // other type, including "top-up", gives "Donate Litres".
                if (type == "Top-Up"){
                    containerView.findViewById<AppCompatTextView>(R.id.tv_donate_type).text = "Top-Up >>"
                }else{
                    containerView.findViewById<AppCompatTextView>(R.id.tv_donate_type).text = "Donate Litres"
                }
                containerView.findViewById<LinearLayout>(R.id.ll_pid_list).setOnClickListener {
                    // The operation is chosen by reading back the label set above, so both
                    // literals must change together, or top-up rows would be reported as
                    // DONATE_LITRES.
                    if (containerView.findViewById<AppCompatTextView>(R.id.tv_donate_type).text == "Top-Up >>"){
                        iAdapterClickListener.adapterOnclick(item,pos,itemView,Constants.TOP_UP)
                    }else{
                        iAdapterClickListener.adapterOnclick(item,pos,itemView,Constants.DONATE_LITRES)
                    }

                }
            }
        }

    }
}
