/*
 * Binds one row of a recharge plan list, for either a mandatory recharge or a top-up item, into a
 * collapsed summary card (cardview) and an expanded detail card (child_cardView) that live in the
 * same row layout. bind picks a branch by the item's runtime type, colours the summary by
 * position, fills price, litres and validity, then installs click listeners that swap visibility
 * between the two cards. Expanding logs an analytics event, fills the detail card, builds the
 * benefits list and wires the pay button, which hands the item back through adapterClickListener.
 * Every view is reached through synthetic accessors on containerView, so that view must be the
 * inflated item_recharge row.
 */
package brinovex.com.prime.screens.recharge

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.roundToInt
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_recharge.*
import kotlinx.android.synthetic.main.item_recharge.view.*
import brinovex.com.prime.R
import brinovex.com.prime.common.BaseViewholder
import brinovex.com.prime.common.Constants
import brinovex.com.prime.eventTracking.EventTracker
import brinovex.com.prime.interfaces.IAdapterClickListener
import brinovex.com.prime.models.RechargeDetailsDescRes
import brinovex.com.prime.utils.CommonUtils

/**
 * containerView!! throws at construction if no view is given. Inside bind, the parameter named
 * context shadows the context property, so the property is not read there.
 */
class RechargeViewHolder(override val containerView: View?, var context: Context?, var adapterClickListener: IAdapterClickListener?) : BaseViewholder(containerView!!), LayoutContainer {
    /**
     * Only the two item types are handled; any other type leaves the views exactly as a previous
     * bind set them. Listeners are replaced on every bind, so each one captures this call's item
     * and position.
     */
    override fun bind(item: Any, context: Context, position: Int) {
        // initialize runs before getInstance on every bind; the tracker captured here is the one
        // used later inside the click listeners.
        EventTracker.initialize(context)
        val tracker = EventTracker.getInstance()

        if (item is RechargeDetailsDescRes.Body.Mandatoryrecharge) { // Mandatory Recharge

            // Positions 0 to 4 get recharge_0 to recharge_4, and every later position falls to
            // recharge_green; for example position 7 gets recharge_green.
            when (position) {
                0 -> cardview.setBackgroundColor(ContextCompat.getColor(context, R.color.recharge_0))
                1 -> cardview.setBackgroundColor(ContextCompat.getColor(context, R.color.recharge_1))
                2 -> cardview.setBackgroundColor(ContextCompat.getColor(context, R.color.recharge_2))
                3 -> cardview.setBackgroundColor(ContextCompat.getColor(context, R.color.recharge_3))
                4 -> cardview.setBackgroundColor(ContextCompat.getColor(context, R.color.recharge_4))
                else -> cardview.setBackgroundColor(ContextCompat.getColor(context, R.color.recharge_green))
            }
            // A recycled row starts collapsed.
            cardview.visibility = View.VISIBLE
            child_cardView.visibility = View.GONE

            // Shows price, while tv_actual_price below shows totalPrice, so the two fields carry
            // different amounts.
            tv_price.text = CommonUtils.getRupeesSymbol(context, item.price.toString())

            val litres: Int = item.liters

            // isUnlimited wins over the liters value, which is then ignored for display.
            if (item.isUnlimited) {

                tv_litres.text = "Unlimited"

            } else {
                tv_litres.text = litres.toString()
            }

            val validity: Int = item.validity
            // Validity is a day count, so 28 shows as "28 Days".
            tv_validity.text = "$validity Days"
            // Savings labels are visible only when the discount's text form is anything other than
            // exactly "0", and hidden otherwise.
            if (!item.discount.toString().contentEquals("0")) {
                tv_effective_price.visibility = View.VISIBLE
                tv_actual_price.visibility = View.VISIBLE

                // totalPrice is the struck amount shown beside the savings label.
                tv_actual_price.text = CommonUtils.getRupeesSymbol(context, item.totalPrice.toString())

                val discount = item.discount.toString().toDouble()
                val totalPrice = item.totalPrice.toString().toDouble()

                // The saving is discount as a share of totalPrice, rounded to the nearest whole
                // percent: discount 50 and totalPrice 200 give 25.0, shown as "Save ~ 25%";
                // discount 10 and totalPrice 30 give 33.33, shown as 33%.
                val savePercent = ((discount / totalPrice) * 100).roundToInt()

                tv_effective_price.text = "Save ~ $savePercent%"
            } else {
                tv_effective_price.visibility = View.GONE
                tv_actual_price.visibility = View.GONE
            }

            // Tapping the summary expands the row when the summary is showing; otherwise it
            // restores the collapsed state.
            cardview.setOnClickListener {
                if (cardview.visibility == View.VISIBLE) {
                    cardview.visibility = View.GONE
                    // Position picks the detail background and whether a_recharge_plan_selected is
                    // logged; positions past 4 get recharge_0 and log no event.
                    when (position) {
                        0 -> {
                            // The event carries the plan id, price as text, litres and validity.
                            tracker.trackEvent("a_recharge_plan_selected", mapOf("plan_id" to item.rechargeId, "amount" to item.price.toString(), "litres" to item.liters, "validity" to item.validity))
                            ll_child_bg.setBackgroundColor(ContextCompat.getColor(context, R.color.recharge_0))
                        }
                        1 -> {
                            tracker.trackEvent("a_recharge_plan_selected", mapOf("plan_id" to item.rechargeId, "amount" to item.price.toString(), "litres" to item.liters, "validity" to item.validity))
                            ll_child_bg.setBackgroundColor(ContextCompat.getColor(context, R.color.recharge_1))
                        }
                        2 -> {
                            tracker.trackEvent("a_recharge_plan_selected", mapOf("plan_id" to item.rechargeId, "amount" to item.price.toString(), "litres" to item.liters, "validity" to item.validity))
                            ll_child_bg.setBackgroundColor(ContextCompat.getColor(context, R.color.recharge_2))
                        }
                        3 -> {
                            tracker.trackEvent("a_recharge_plan_selected", mapOf("plan_id" to item.rechargeId, "amount" to item.price.toString(), "litres" to item.liters, "validity" to item.validity))
                            ll_child_bg.setBackgroundColor(ContextCompat.getColor(context, R.color.recharge_3))
                        }
                        4 -> {
                            tracker.trackEvent("a_recharge_plan_selected", mapOf("plan_id" to item.rechargeId, "amount" to item.price.toString(), "litres" to item.liters, "validity" to item.validity))
                            ll_child_bg.setBackgroundColor(ContextCompat.getColor(context, R.color.recharge_4))
                        }
                        else -> {
                            ll_child_bg.setBackgroundColor(ContextCompat.getColor(context, R.color.recharge_0))
                        }
                    }
                    // The detail card is shown only after its background colour has been set
                    // above.
                    child_cardView.visibility = View.VISIBLE

                    // The detail card repeats the summary's price and litres, with the same
                    // unlimited rule.
                    child_price.text = CommonUtils.getRupeesSymbol(context, item.price.toString())


                    if (item.isUnlimited) {
                        child_litres.text = "Unlimited"
                    } else {
                        child_litres.text = item.liters.toString()
                    }

                    // The benefits list is filled only when additionalDescription has entries, and
                    // hidden otherwise. A fresh layout manager and adapter are built on each expand.
                    // adapterClickListener must be non-null here or the !! throws.
                    if (!(item.additionalDescription.isNullOrEmpty())) {

                        tv_additional_benefits.visibility = View.VISIBLE
                        rv_additional_benefits.visibility = View.VISIBLE
                        // itemView.rv_additional_benefits is the same view as
                        // rv_additional_benefits, reached through the view accessor.
                        itemView.rv_additional_benefits.apply {
                            layoutManager = LinearLayoutManager(context)
                            adapter = RechargeBenefitsAdapter(context, R.layout.item_recharge_decription, adapterClickListener!!).apply {
                                addList(item.additionalDescription)
                            }
                        }
                    } else {
                        tv_additional_benefits.visibility = View.GONE
                        rv_additional_benefits.visibility = View.GONE
                    }

                    // The pay listener is attached only on expand. It logs the click, then passes
                    // this item, its position, the row view and Constants.RECHARGE to
                    // adapterClickListener, and does nothing more if that listener is null.
                    btn_recharge_now.setOnClickListener {
                        tracker.trackEvent("a_recharge_proceedtopay_clicked")
                        adapterClickListener?.adapterOnclick(item, position, itemView, Constants.RECHARGE)
                    }
                } else {
                    // Restores the summary card when this listener fires while the summary is
                    // hidden.
                    cardview.visibility = View.VISIBLE
                    child_cardView.visibility = View.GONE
                }
            }

            // Tapping the expanded detail card collapses the row back to the summary.
            child_cardView.setOnClickListener {
                if (child_cardView.visibility == View.VISIBLE) {
                    cardview.visibility = View.VISIBLE

                    child_cardView.visibility = View.GONE
                }
            }

        } else if (item is RechargeDetailsDescRes.Body.Topuprecharge) {
            // The top-up branch follows the mandatory path, with the same position colours, but
            // has no unlimited flag and no savings labels; tv_effective_price and tv_actual_price
            // are not touched here.
            when (position) {
                0 -> cardview.setBackgroundColor(ContextCompat.getColor(context, R.color.recharge_0))
                1 -> cardview.setBackgroundColor(ContextCompat.getColor(context, R.color.recharge_1))
                2 -> cardview.setBackgroundColor(ContextCompat.getColor(context, R.color.recharge_2))
                3 -> cardview.setBackgroundColor(ContextCompat.getColor(context, R.color.recharge_3))
                4 -> cardview.setBackgroundColor(ContextCompat.getColor(context, R.color.recharge_4))
                else -> cardview.setBackgroundColor(ContextCompat.getColor(context, R.color.recharge_green))
            }
            cardview.visibility = View.VISIBLE
            child_cardView.visibility = View.GONE

            tv_price.text = CommonUtils.getRupeesSymbol(context, item.price.toString())

            val litres: Int = item.liters
            // Top-up litres always show as a plain number.
            tv_litres.text = litres.toString()

            val validity: Int = item.validity
            tv_validity.text = "$validity Days"

            cardview.setOnClickListener {
                if (cardview.visibility == View.VISIBLE) {
                    cardview.visibility = View.GONE
                    // Top-up events use the a_topup_plan_selected name and a topup_id key and
                    // carry no validity; positions past 4 again get recharge_0 and log nothing.
                    when (position) {
                        0 -> {
                            tracker.trackEvent("a_topup_plan_selected", mapOf("topup_id" to item.rechargeId, "amount" to item.price.toString(), "litres" to item.liters))
                            ll_child_bg.setBackgroundColor(ContextCompat.getColor(context, R.color.recharge_0))
                        }
                        1 -> {
                            tracker.trackEvent("a_topup_plan_selected", mapOf("topup_id" to item.rechargeId, "amount" to item.price.toString(), "litres" to item.liters))
                            ll_child_bg.setBackgroundColor(ContextCompat.getColor(context, R.color.recharge_1))
                        }
                        2 -> {
                            tracker.trackEvent("a_topup_plan_selected", mapOf("topup_id" to item.rechargeId, "amount" to item.price.toString(), "litres" to item.liters))
                            ll_child_bg.setBackgroundColor(ContextCompat.getColor(context, R.color.recharge_2))
                        }
                        3 -> {
                            tracker.trackEvent("a_topup_plan_selected", mapOf("topup_id" to item.rechargeId, "amount" to item.price.toString(), "litres" to item.liters))
                            ll_child_bg.setBackgroundColor(ContextCompat.getColor(context, R.color.recharge_3))
                        }
                        4 -> {
                            tracker.trackEvent("a_topup_plan_selected", mapOf("topup_id" to item.rechargeId, "amount" to item.price.toString(), "litres" to item.liters))
                            ll_child_bg.setBackgroundColor(ContextCompat.getColor(context, R.color.recharge_4))
                        }
                        else -> {
                            ll_child_bg.setBackgroundColor(ContextCompat.getColor(context, R.color.recharge_0))
                        }
                    }
                    // The detail card becomes visible once its background is set, as in the
                    // mandatory branch.
                    child_cardView.visibility = View.VISIBLE

                    child_price.text = CommonUtils.getRupeesSymbol(context, item.price.toString())

                    // Litres are shown without an unlimited check here.
                    child_litres.text = item.liters.toString()

                    // The benefits list follows the same rule as the mandatory branch: filled from
                    // additionalDescription only when it has entries, rebuilt on each expand, and
                    // requiring a non-null adapterClickListener.
                    if (!(item.additionalDescription.isNullOrEmpty())) {
                        tv_additional_benefits.visibility = View.VISIBLE
                        rv_additional_benefits.visibility = View.VISIBLE
                        itemView.rv_additional_benefits.apply {
                            layoutManager = LinearLayoutManager(context)
                            adapter = RechargeBenefitsAdapter(context, R.layout.item_recharge_decription, adapterClickListener!!).apply {
                                addList(item.additionalDescription)
                            }
                        }
                    } else {
                        tv_additional_benefits.visibility = View.GONE
                        rv_additional_benefits.visibility = View.GONE
                    }

                    btn_recharge_now.setOnClickListener {
                        tracker.trackEvent("a_topup_proceedtopay_clicked")
                        // Top-ups are also reported with Constants.RECHARGE, so the receiver can
                        // tell the two kinds apart only by the item's type.
                        adapterClickListener?.adapterOnclick(item, position, itemView, Constants.RECHARGE)
                    }
                } else {
                    cardview.visibility = View.VISIBLE
                    child_cardView.visibility = View.GONE
                }
            }

            // As in the mandatory branch, a tap on the expanded card returns the row to its
            // collapsed summary.
            child_cardView.setOnClickListener {
                if (child_cardView.visibility == View.VISIBLE) {
                    cardview.visibility = View.VISIBLE
                    child_cardView.visibility = View.GONE
                }
            }
        }
    }
}
