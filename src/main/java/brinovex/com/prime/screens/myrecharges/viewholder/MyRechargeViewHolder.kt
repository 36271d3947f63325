/*
 * Fills one recharge-history row from a MyRechargesResOutput: ID, status and rupee amount, the
 * timestamp split into a date and a 12-hour time, and optional payment, validity and litres rows
 * that collapse when their field is empty. The invoice button appears only when an invoice link is
 * present, and a tap forwards the item and position to the adapter listener, tagged with
 * Constants.MY_RECHARGES.
 */
package brinovex.com.prime.screens.myrecharges.viewholder

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.android.extensions.LayoutContainer

import brinovex.com.prime.R
import brinovex.com.prime.common.BaseViewholder
import brinovex.com.prime.common.Constants
import brinovex.com.prime.interfaces.IAdapterClickListener
import brinovex.com.prime.models.MyRechargesResOutput
import brinovex.com.prime.utils.CommonUtils

/**
 * The listener property is read when the button is clicked, not when the row is bound, so a
 * listener replaced later also applies to rows already bound.
 */
class MyRechargeViewHolder(
    override val containerView: View,
    var context: Context?,
    var adapterClickListener: IAdapterClickListener?
) : BaseViewholder(containerView), LayoutContainer {


    /**
     * Items of any other type leave the row untouched, so it keeps whatever an earlier binding
     * wrote.
     */
    override fun bind(item: Any, context: Context, position: Int) {
        if (item is MyRechargesResOutput) {
            containerView.findViewById<AppCompatTextView>(R.id.tv_recharge_id)
                .setText(item.transactionid)
            containerView.findViewById<AppCompatTextView>(R.id.tv_status)
                .setText(item.status)
            containerView.findViewById<AppCompatTextView>(R.id.tv_transaction_no)
                .setText(CommonUtils.getRupeesText(context, "" + item.amount))
            // The timestamp must match this input pattern exactly. With Locale.ROOT the output
            // digits and the AM/PM marker do not depend on the device language; for example, a
            // time part of 14:30:00 formats through hh:mma as 02:30PM.
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT)
            val dayFormat = SimpleDateFormat("dd-MM-yyyy", Locale.ROOT)
            val timeFormat = SimpleDateFormat("hh:mma", Locale.ROOT)
            var myDate: Date? = null
            try {
                myDate = simpleDateFormat.parse(item.timestamp!!)
            } catch (e: ParseException) {
                e.printStackTrace()
            }
            val date = myDate!!
            val day = dayFormat.format(date)
            Log.i("DATE", day)
            val time = timeFormat.format(date)
            containerView.findViewById<AppCompatTextView>(R.id.tv_date)
                .setText(day.uppercase())
            containerView.findViewById<AppCompatTextView>(R.id.tv_time)
                .setText(time)

            // Both branches set visibility because a reused row may still carry the state of an
            // earlier item.
            if (item.paymenttype.isNullOrEmpty()) {
                containerView.findViewById<LinearLayout>(R.id.ll_payment).visibility = View.GONE
            } else {
                containerView.findViewById<LinearLayout>(R.id.ll_payment).visibility = View.VISIBLE
                containerView.findViewById<AppCompatTextView>(R.id.tv_payment_mode)
                    .setText(item.paymenttype)
            }
            // The validity row is hidden only when both ends are null or empty. If either one is
            // set, both texts are written, so an end date with no start shows an empty start
            // field.
            if (item.valStart.isNullOrEmpty()) {
                if (item.valEnd.isNullOrEmpty()) {
                    containerView.findViewById<LinearLayout>(R.id.ll_validity).visibility = View.GONE
                } else {
                    containerView.findViewById<LinearLayout>(R.id.ll_validity).visibility =
                        View.VISIBLE
                    containerView.findViewById<AppCompatTextView>(R.id.tv_val_start)
                        .setText(item.valStart)
                    containerView.findViewById<AppCompatTextView>(R.id.tv_val_end)
                        .setText(item.valEnd)
                }
            } else {
                containerView.findViewById<LinearLayout>(R.id.ll_validity).visibility =
                    View.VISIBLE
                containerView.findViewById<AppCompatTextView>(R.id.tv_val_start)
                    .setText(item.valStart)
                containerView.findViewById<AppCompatTextView>(R.id.tv_val_end)
                    .setText(item.valEnd)
            }
            // The litres row follows the same show-or-collapse rule as the payment row, keyed on
            // the liters string.
            if (item.liters.isNullOrEmpty()) {
                containerView.findViewById<LinearLayout>(R.id.ll_litres).visibility = View.GONE
            } else {
                containerView.findViewById<LinearLayout>(R.id.ll_litres).visibility = View.VISIBLE
                containerView.findViewById<AppCompatTextView>(R.id.tv_litres)
                    .setText(item.liters)
            }

            // Only the button's visibility depends on invoicePdf; the click handler below is
            // attached either way.
            if (item.invoicePdf.isNullOrEmpty()) {
                containerView.findViewById<AppCompatButton>(R.id.btn_send_invoice).visibility =
                    View.GONE
            } else {
                containerView.findViewById<AppCompatButton>(R.id.btn_send_invoice).visibility =
                    View.VISIBLE
            }
            // Each bind replaces the previous handler, so a reused row reports its current item
            // and position. The trailing "none" argument is passed through unchanged.
            containerView.findViewById<AppCompatButton>(R.id.btn_send_invoice).setOnClickListener {
                adapterClickListener?.adapterOnclick(
                    item,
                    position,
                    itemView,
                    Constants.MY_RECHARGES,
                    "none"
                )
            }
        }
    }
}
