/*
 * Shows a list of strings in a spinner with the first row greyed and not selectable. It uses the
 * platform's simple_spinner_item layout, whose root TextView the cast below relies on.
 */
package brinovex.com.prime.screens.report

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import java.util.ArrayList

// The first entry is a hint: shown grey and not selectable.
class DeliverySlotsSpinnerAdapter(private val activity: ReportIssueActivity, list: ArrayList<String>)
        :ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, list) {

    /**
     * Only drop-down rows are recoloured; the closed spinner's view comes from the unchanged
     * getView.
     */
    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view =  super.getDropDownView(position, convertView, parent) as TextView
        // Both branches set a colour because convertView may be a recycled row that was last the
        // grey hint.
        if (position == 0) {
            view.setTextColor(Color.GRAY)
        } else {
            view.setTextColor(Color.BLACK)
        }
        return view
    }

    override fun isEnabled(position: Int): Boolean {
        return position != 0
    }

}
