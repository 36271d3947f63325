/*
 * Fills one ticket row from a TrackMyTicketsResData item and ignores any other item type. The
 * ticket id, issue type and headers go into their text views. The row background marks open
 * tickets, and the message line shows either the ticket's message or a fixed prompt. A tap on the
 * row is passed to the adapter's listener, tagged Constants.TRACK_TICKET.
 */
package brinovex.com.prime.screens.trackmytickets.viewholder

import android.content.Context
import android.view.View
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import kotlinx.android.extensions.LayoutContainer

import brinovex.com.prime.R
import brinovex.com.prime.common.BaseViewholder
import brinovex.com.prime.common.Constants
import brinovex.com.prime.interfaces.IAdapterClickListener
import brinovex.com.prime.models.TrackMyTicketsResData

class TrackMyTicketsViewHolder(override val containerView: View, var context: Context?, var adapterClickListener: IAdapterClickListener?) :
    BaseViewholder(containerView), LayoutContainer {

    override fun bind(item: Any, context: Context, position: Int) {

        if (item is TrackMyTicketsResData
        ) {
            containerView.findViewById<AppCompatTextView>(R.id.tv_ticket_id).text = item.ticket_id.toString()
            val issueType = item.issue_type
            containerView.findViewById<AppCompatTextView>(R.id.tv_issue_type).text = issueType
            containerView.findViewById<AppCompatTextView>(R.id.tv_time).text = item.headers
            val message = item.message
            // The status must equal "Open" exactly, case included, and any other value, null too,
            // gives a white row. Both branches set a colour, so a reused row never keeps the
            // previous ticket's yellow.
            if (item.status  == "Open") {
                containerView.findViewById<RelativeLayout>(R.id.rl_ticket).setBackgroundColor(
                    ContextCompat.getColor(
                        context,
                        R.color.yellow
                    )
                )
            } else {
                containerView.findViewById<RelativeLayout>(R.id.rl_ticket).setBackgroundColor(
                    ContextCompat.getColor(
                        context,
                        R.color.colorWhite
                    )
                )
            }

            containerView.findViewById<RelativeLayout>(R.id.rl_ticket).setOnClickListener {
                adapterClickListener?.apply {
                    // Passes the bound item and position, so the listener gets the ticket for this
                    // row; "none" fills the last argument.
                    adapterOnclick(item, position, itemView, Constants.TRACK_TICKET, "none")
                }
            }
            // Only true shows the fixed prompt; false and null both show the ticket's message.
            if (item.add_note == true) {
                containerView.findViewById<AppCompatTextView>(R.id.tv_msg).text =
                    "Track status, send us a note and do more by checking ticket details."
            } else {
                containerView.findViewById<AppCompatTextView>(R.id.tv_msg).text = message
            }

        }
    }
}
