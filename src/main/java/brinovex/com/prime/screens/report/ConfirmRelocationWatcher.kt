/*
 * After each edit, shows or hides the relocation-type section of ReportIssueActivity and asks the
 * activity for installation slots.
 */
package brinovex.com.prime.screens.report

import android.text.Editable
import android.text.TextWatcher
import android.widget.LinearLayout

import brinovex.com.prime.R

// Shows the relocation type and loads installation slots once a six-digit zip code is entered.
class ConfirmRelocationWatcher(private val activity: ReportIssueActivity) : TextWatcher{
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
        val text = s.toString()
        // Only the length is checked, not that the characters are digits. Each edit that ends at
        // six characters, such as retyping the last digit, sends a new slot request.
        if(text.length == 6) {
            activity.findViewById<LinearLayout>(R.id.ll_relocation_type).visibility = LinearLayout.VISIBLE
            activity.getInstallationSlots(text)
        } else {
            activity.findViewById<LinearLayout>(R.id.ll_relocation_type).visibility = LinearLayout.GONE
        }
    }

}
