/*
 * Backs an expandable list of ticket issue categories: each RaiseTicketModel is a group row
 * showing its title, and its subItemList strings become the child rows under it. Callers replace
 * the whole data set through addArrayList, which refills the shared itemList in place and then
 * tells the list to rebind. Group and child views reuse convertView when one is given and
 * otherwise inflate their own layouts.
 */
package brinovex.com.prime.screens.raiseaticket.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import brinovex.com.prime.R
import brinovex.com.prime.models.input.RaiseTicketModel

class RaiseATicketAdapter(var itemList: ArrayList<RaiseTicketModel> = ArrayList(), var context: Context) : BaseExpandableListAdapter() {


    /**
     * The list is cleared before copying, so passing this adapter's own itemList would leave it
     * empty. The list object itself is kept, so a reference passed to the constructor sees the new
     * contents.
     */
    fun addArrayList(itemList: ArrayList<RaiseTicketModel>) {
        this.itemList.clear()
        this.itemList.addAll(itemList)
        notifyDataSetChanged()
    }

    override fun getGroupCount(): Int {
        return itemList.size
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        // A group whose subItemList is null reports zero children, so expanding it shows nothing.
        return itemList[groupPosition].subItemList?.size ?: 0
    }

    override fun getGroup(groupPosition: Int): RaiseTicketModel {
        return itemList[groupPosition]
    }


    override fun getChild(groupPosition: Int, childPosition: Int): String {
        // This is only called for positions below getChildrenCount, so subItemList is non-null
        // here. Each element is shown through its toString().
        return itemList[groupPosition].subItemList?.get(childPosition).toString()
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun hasStableIds(): Boolean {
        return false
    }

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup?): View {
        val view: View = convertView ?: (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
            .inflate(R.layout.item_issue_dp_choice, parent, false)
        // The padding is reset on every bind, including for recycled views. The value is in raw
        // pixels, not dp.
        view.setPadding(10, 0, 0, 0)
        val tvTitle: AppCompatTextView = view.findViewById(R.id.tv_header_title)
        val ivExpandCollapse: AppCompatImageView = view.findViewById(R.id.iv_forward)
        tvTitle.text = getGroup(groupPosition).title
        if (isExpanded) {
            ivExpandCollapse.setImageResource(R.drawable.ic_down_arrow)
        } else {
            ivExpandCollapse.setImageResource(R.drawable.ic_arrow_right)
        }
        // INVISIBLE keeps the arrow's space, unlike GONE, so titles stay aligned across groups
        // with and without children.
        if (getGroup(groupPosition).subItemList == null) {
            ivExpandCollapse.visibility = View.INVISIBLE
        } else {
            ivExpandCollapse.visibility = View.VISIBLE
        }
        return view
    }

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup?): View {
        val view: View = convertView ?: (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
            .inflate(R.layout.item_issue_sub_choice, parent, false)
        val tvTitle: AppCompatTextView = view.findViewById(R.id.tv_sub_issue)
        tvTitle.text = getChild(groupPosition, childPosition)
        return view
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }
}
