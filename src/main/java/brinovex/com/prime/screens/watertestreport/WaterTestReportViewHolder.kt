/*
 * Binds one test-parameter row of the water test report. The row shows the parameter name, its
 * input and output values each beside the lowercased unit, and the input and output ratings, whose
 * text colour follows the rating. A tap on the details icon sends the item back through
 * adapterClickListener with the REPORT_DETAILS tag, so the listener decides how that parameter's
 * details are shown.
 */
package brinovex.com.prime.screens.watertestreport

import android.annotation.SuppressLint
import android.content.Context
import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import kotlinx.android.extensions.LayoutContainer

import brinovex.com.prime.R
import brinovex.com.prime.common.BaseViewholder
import brinovex.com.prime.common.Constants
import brinovex.com.prime.interfaces.IAdapterClickListener
import brinovex.com.prime.models.input.CustomerWaterTestReportRes

class WaterTestReportViewHolder(override val containerView: View, var context: Context?,
                                var adapterClickListener: IAdapterClickListener?)  : BaseViewholder(containerView), LayoutContainer {

    @SuppressLint("SetTextI18n")
    override fun bind(item: Any, context: Context, position: Int) {
        // Only TestParameter items are bound; an item of any other type leaves the row as it was.
        when (item) {
            is CustomerWaterTestReportRes.Body.TestParameter -> {

                containerView.findViewById<AppCompatTextView>(R.id.tv_parameter_name).text = item.parameter
                // Lowercased once and shown after both values, so a unit of "mg/L" appears as
                // "mg/l" beside the input and the output alike.
                val unit = item.parameter_details.unit.lowercase()
                containerView.findViewById<AppCompatTextView>(R.id.tv_input).text = item.input_value.toString()
                containerView.findViewById<AppCompatTextView>(R.id.tv_input_value).text = unit
                // Poor maps to the error colour, Good to the positive colour and Fair to the alert
                // colour. The match is case-sensitive, and any other value sets no colour, so the
                // text keeps whatever colour the view already had.
                when (item.input_rating) {
                    "Poor" -> containerView.findViewById<AppCompatTextView>(R.id.tv_input_rating).setTextColor(
                        ContextCompat.getColor(
                            context, R.color.appErrorTextColor
                        )
                    )
                    "Good" -> containerView.findViewById<AppCompatTextView>(R.id.tv_input_rating).setTextColor(
                        ContextCompat.getColor(
                            context, R.color.appPositiveTextColor
                        )
                    )
                    "Fair" -> containerView.findViewById<AppCompatTextView>(R.id.tv_input_rating).setTextColor(
                        ContextCompat.getColor(
                            context, R.color.appAlertTextColor
                        )
                    )
                }
                containerView.findViewById<AppCompatTextView>(R.id.tv_input_rating).text = item.input_rating
                containerView.findViewById<AppCompatTextView>(R.id.tv_output).text = item.output_value.toString()
                containerView.findViewById<AppCompatTextView>(R.id.tv_output_value).text = unit
                // The same rating-to-colour mapping as for the input rating, applied to the output
                // rating view.
                when (item.output_rating) {
                    "Poor" -> containerView.findViewById<AppCompatTextView>(R.id.tv_output_rating).setTextColor(
                        ContextCompat.getColor(
                            context, R.color.appErrorTextColor
                        )
                    )
                    "Good" -> containerView.findViewById<AppCompatTextView>(R.id.tv_output_rating).setTextColor(
                        ContextCompat.getColor(
                            context, R.color.appPositiveTextColor
                        )
                    )
                    "Fair" -> containerView.findViewById<AppCompatTextView>(R.id.tv_output_rating).setTextColor(
                        ContextCompat.getColor(
                            context, R.color.appAlertTextColor
                        )
                    )
                }
                containerView.findViewById<AppCompatTextView>(R.id.tv_output_rating).text = item.output_rating

                // Setting the listener on every bind replaces the one from the row's previous use,
                // so a click reports this item and the position it was bound at. With a null
                // listener the tap does nothing.
                containerView.findViewById<AppCompatImageView>(R.id.iv_details).setOnClickListener {
                    adapterClickListener?.adapterOnclick(
                        item, position, itemView, Constants.REPORT_DETAILS, "none"
                    )
                }


            }
        }

    }
}
