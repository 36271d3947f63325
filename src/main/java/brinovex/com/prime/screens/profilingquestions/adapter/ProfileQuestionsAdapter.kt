/*
 * Shows one question's options as a single-choice list. The choice is kept twice: value holds the
 * chosen option's text and selectedItem its row. Each bind re-derives selectedItem from value,
 * then picks the selected or normal background and text color. A tap moves selectedItem to the
 * tapped row and redraws the old and new rows. It then reports the option to the listener with
 * Constants.OPTION and stores its text in value, so later binds keep that row highlighted. addList
 * must come before any bind, because list is read with !!.
 */
package brinovex.com.prime.screens.profilingquestions.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import brinovex.com.prime.R
import brinovex.com.prime.common.Constants
import brinovex.com.prime.interfaces.IAdapterClickListener
import brinovex.com.prime.models.Option
import brinovex.com.prime.utils.inflate

class ProfileQuestionsAdapter(
    var context: Context,
    var adapterClickListener: IAdapterClickListener? = null
) : RecyclerView.Adapter<ProfileQuestionsAdapter.ViewHolder>() {

    /**
     * Stays null until addList. getItemCount then returns 0, so no row is bound against it.
     */
    var list: ArrayList<Option>? = null
    /**
     * The chosen option's text. It may match no option, in which case the bind loop leaves
     * selectedItem unchanged.
     */
    var value: String? = null

    /**
     * Replaces the whole list and the preselected text, clears the chosen row, then redraws every row.
     */
    fun addList(list: ArrayList<Option>, value: String?) {
        this.list = list
        this.value = value
        selectedItem = RecyclerView.NO_POSITION
        this.notifyDataSetChanged()
    }

    /**
     * RecyclerView.NO_POSITION is -1. Positions start at 0, so no row is highlighted while it
     * holds that value.
     */
    private var selectedItem: Int = RecyclerView.NO_POSITION

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(parent.inflate(R.layout.item_profiling_questions_options))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemTextView.text = list!![position].optionText
        // Every bind derives selectedItem again from value, and the first option whose text equals
        // value wins. With duplicate texts, only the first one is highlighted. With no match,
        // selectedItem keeps whatever it held since addList.
        for (i in list!!.indices) {
            if (list!![i].optionText == value) {
                selectedItem = i
                break
            }
        }
        if (position == selectedItem) {
            holder.itemTextView.setBackgroundResource(R.drawable.bg_question_option_selected)
            holder.itemTextView.setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.appOptionSelectedTextColor
                )
            )
        } else {
            holder.itemTextView.setBackgroundResource(R.drawable.bg_question_option)
            holder.itemTextView.setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.appOptionTextColor
                )
            )
        }
        holder.itemView.setOnClickListener {
            val oldSelectedItem = selectedItem
            // Takes the holder's current adapter position rather than the position captured at
            // bind. For example, with row 2 selected, a tap on row 5 redraws rows 2 and 5.
            selectedItem = holder.bindingAdapterPosition
            notifyItemChanged(oldSelectedItem)
            notifyItemChanged(selectedItem)
            adapterClickListener?.adapterOnclick(
                list!![position],
                position,
                holder.itemView,
                Constants.OPTION
            )
            // The rebinds requested above run on a later layout pass. By then value holds the new
            // text, so the bind loop lands on the tapped row. If several options share that text,
            // it lands on the first of them instead.
            value = list!![position].optionText

        }
    }

    override fun getItemCount(): Int {
        // Returns 0 both for a null list and for an empty one.
        return if (list != null && list!!.size > 0) {
            list!!.size
        } else {
            0
        }
    }

    /**
     * Looks up the option text view once per inflated row, so binds reuse it.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val itemTextView: AppCompatTextView = itemView.findViewById(R.id.tv_question_options)
    }

}
