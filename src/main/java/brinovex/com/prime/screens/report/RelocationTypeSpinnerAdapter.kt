/*
 * Feeds a string array to a spinner, greying the first drop-down row and blocking its selection.
 */
package brinovex.com.prime.screens.report

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import brinovex.com.prime.R

// The first entry is a hint: shown grey and not selectable.
class RelocationTypeSpinnerAdapter(private val activity: ReportIssueActivity, items: Array<String>)
    : ArrayAdapter<String>(activity, R.layout.simple_spinner_item,items) {

    /**
     * Only drop-down rows are recoloured; the closed spinner's view comes from the unchanged
     * getView.
     */
    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view =  super.getDropDownView(position, convertView, parent) as TextView
        // Both branches set a colour because convertView may be a recycled row that was last shown
        // grey as the hint.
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
