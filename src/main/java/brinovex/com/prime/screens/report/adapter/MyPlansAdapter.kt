/*
 * Supplies rows for an AdapterView listing GetPlansBody entries. Each row is a CheckedTextView
 * showing the plan name followed by its monthly litres as a whole number. The data and inflation
 * context come only from addList, and nothing here calls notifyDataSetChanged, so the caller must
 * refresh the view.
 */
package brinovex.com.prime.screens.report.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckedTextView
import brinovex.com.prime.R
import brinovex.com.prime.models.GetPlansBody
import brinovex.com.prime.screens.report.ReportIssueActivity

class MyPlansAdapter(context: ReportIssueActivity) : BaseAdapter() {

    /**
     * Both stay null until addList runs, and getCount dereferences arrayList, so addList must be
     * called before the adapter is first queried.
     */
    private var context: Context? = null
    private var arrayList: ArrayList<GetPlansBody>? = null
    fun addList(context: Context, arrayList: ArrayList<GetPlansBody>) {
        this.context = context
        this.arrayList = arrayList
    }

    override fun getCount(): Int {
        return arrayList!!.size
    }

    /**
     * Returns the position itself, not the GetPlansBody model.
     */
    override fun getItem(position: Int): Any {
        return position
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A new row is inflated on every call rather than reusing convertView.
        var convertView = LayoutInflater.from(context).inflate(R.layout.item_get_plans, null, true)

        var uniqueText = convertView.findViewById<CheckedTextView>(R.id.uniqueText)
        // The value is turned into a Double and truncated, so 12.7 litres with name "Basic" shows
        // "Basic[12 litres/month]".
        var litres = arrayList!![position].litres.toDouble()
        uniqueText.text = arrayList!![position].name + "[" + litres.toInt() + " litres/month]"


        return convertView
    }

}
