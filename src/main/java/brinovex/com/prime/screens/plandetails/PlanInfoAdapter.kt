/*
 * Shows a list of strings in a RecyclerView, one item_plan_info row per entry with the string in
 * its tv_desc view. addList replaces the whole list and redraws; until it is called, or while the
 * list is empty, getItemCount reports zero, so no rows are bound.
 */
package brinovex.com.prime.screens.plandetails

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.extensions.LayoutContainer

import brinovex.com.prime.R
import brinovex.com.prime.utils.inflate

class PlanInfoAdapter(var context: Context, var type: Int) :
    RecyclerView.Adapter<PlanInfoAdapter.ViewHolder>() {
    var list: ArrayList<String>? = null

    /**
     * Keeps the caller's list object itself, so later changes to it appear only after another
     * notifyDataSetChanged.
     */
    fun addList(list: ArrayList<String>) {
        this.list = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = parent.inflate(R.layout.item_plan_info)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The !! relies on binding happening only when getItemCount is above zero, which needs a
        // non-null, non-empty list.
        if (list!!.size > 0) {
            holder.bind(context, list!![position], position)
        } else {
            holder.bind(context, holder, position)
        }
    }

    /**
     * A null list and an empty list both count as zero rows.
     */
    override fun getItemCount(): Int {
        return if (list != null && list!!.size > 0) {
            list!!.size
        } else 0
    }

    inner class ViewHolder(override val containerView: View) :
        RecyclerView.ViewHolder(containerView), LayoutContainer {
        /**
         * Any item is shown through toString; for a String that is the text itself.
         */
        fun bind(context: Context, item: Any, pos: Int) {
            containerView.findViewById<TextView>(R.id.tv_desc).text =
                item.toString()
        }
    }

}
