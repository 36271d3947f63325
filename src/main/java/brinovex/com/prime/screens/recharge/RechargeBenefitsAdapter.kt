/*
 * Shows a list of strings as rows inflated from item_recharge_decription, with each string passed
 * through CommonUtils.getDotSymbol before it is shown. The list starts as null and is supplied by
 * addList, which also redraws every row. getItemCount reports zero until then, so no row is bound
 * before a list is set.
 */
package brinovex.com.prime.screens.recharge

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.extensions.LayoutContainer

import brinovex.com.prime.R
import brinovex.com.prime.interfaces.IAdapterClickListener
import brinovex.com.prime.utils.CommonUtils
import brinovex.com.prime.utils.inflate

class RechargeBenefitsAdapter(var context: Context, var type: Int,
                           var iAdapterClickListener: IAdapterClickListener) : RecyclerView.Adapter<RechargeBenefitsAdapter.ViewHolder>() {

    var list: ArrayList<String>? = null

    /**
     * Keeps the caller's list itself rather than a copy, then signals a full data-set change so
     * every visible row is bound again.
     */
    fun addList(list: ArrayList<String>) {
        this.list = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = parent.inflate(R.layout.item_recharge_decription)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if(list!!.size>0) {
            holder.bind(context, list!![position], position)
        }else{
            holder.bind(context, holder, position)
        }

    }

    /**
     * A null list and an empty list both count as zero rows, for example before addList is first
     * called.
     */
    override fun getItemCount(): Int {
        return if (list!= null && list!!.size > 0)
            list!!.size
        else
            0
    }

    /**
     * Holds one inflated row, and LayoutContainer exposes containerView as the view that bind
     * searches for tv_desc.
     */
    inner class ViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {

        fun bind(context: Context, item: Any, pos: Int) {
            // Any item is shown through its toString, formatted by CommonUtils.getDotSymbol.
            containerView.findViewById<AppCompatTextView>(R.id.tv_desc)!!.text = CommonUtils.getDotSymbol(context,item.toString())
            }
    }

}
