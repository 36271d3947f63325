/*
 * Shows the customer's litre-based plan. It asks a presenter for the plan of the machine ID stored
 * in the session, then fills litre and validity progress bars, a savings message and an expandable
 * last-recharge panel from the reply. Control runs from onCreate to init to getPlanDetails to the
 * presenter, which gets this activity as its view and answers through showCustomerAppMyPlansRes.
 * Whether the reply has lastPlanDetails decides the path. With it, validity comes from server day
 * counts and planInfo is kept for the info dialog. Without it, validity is worked out locally from
 * validUpto and the plan-only sections are hidden.
 */
package brinovex.com.prime.screens.plandetails

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomnavigation.BottomNavigationView

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

import kotlin.math.roundToInt

import kotlinx.android.synthetic.main.activity_my_plan_details.*

import brinovex.com.prime.R
import brinovex.com.prime.customviews.MultiStateView
import brinovex.com.prime.eventTracking.EventTracker
import brinovex.com.prime.models.CustomerAppMyPlansRes
import brinovex.com.prime.screens.SessionManager
import brinovex.com.prime.screens.base.BaseActivity
import brinovex.com.prime.screens.recharge.Recharge

class MyPlanDetailsActivity : BaseActivity(), IPlanDetailsView, View.OnClickListener {

    lateinit var mContext: Context
    lateinit var sessionManager: SessionManager
    lateinit var presenter: IPlanDetailsPresenter
    /**
     * Savings amount from the last reply. It stays 0 until a reply with lastPlanDetails arrives,
     * so sharing before then sends an amount of 0.
     */
    private var discount: Int = 0
    /**
     * Assigned only when a reply carries lastPlanDetails; showPlanInfo checks isInitialized before
     * reading it.
     */
    lateinit var planInfo: CustomerAppMyPlansRes.Body.LastPlanDetails
    /**
     * Nullable, so every trackEvent call goes through a safe call.
     */
    private var eventTracker: EventTracker? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflates this screen's layout into the fragment_layout container rather than calling
        // setContentView, and hides the toolbar, app bar and bottom navigation that sit outside
        // that container.
        layoutInflater.inflate(
            R.layout.activity_my_plan_details,
            findViewById(R.id.fragment_layout)
        )

        toolbar!!.visibility = View.GONE
        appbar!!.visibility = View.GONE
        findViewById<BottomNavigationView>(R.id.bottom_navigation)!!.visibility = View.GONE

        // initialize has to run before getInstance so the tracker exists when it is fetched.
        EventTracker.initialize(applicationContext)
        eventTracker = EventTracker.getInstance()
        init()

    }

    /**
     * Also called by the refresh button. Each call builds a new SessionManager and presenter, sets
     * the same listeners again and starts a new fetch.
     */
    private fun init() {

        mContext = this
        sessionManager = SessionManager(mContext)
        presenter = PlanDetailsPresenter(this)

        btn_recharge_now.setOnClickListener(this)
        ll_header.setOnClickListener(this)
        ll_planInfo.setOnClickListener(this)
        btn_refresh_data.setOnClickListener(this)
        btn_share_savings.setOnClickListener(this)

        getPlanDetails()

    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.ll_header -> {
                finish()

            }
            R.id.btn_recharge_now -> {
                eventTracker?.trackEvent("a_plans_rechargenow_clicked")
                startActivity(Intent(this, Recharge::class.java))

            }
            R.id.btn_refresh_data -> {
                // A refresh reruns the whole setup, not just the fetch, and puts the screen back
                // into the loading state.
                init()

            }
            R.id.btn_share_savings -> {
                eventTracker?.trackEvent("a_share_watersavings_clicked")
                shareOnWhatsapp()
            }
            R.id.ll_planInfo -> {
                showPlanInfo()
            }

        }

    }

    private fun shareOnWhatsapp() {
        // The message carries the current discount and the referral code from the session, so its
        // content depends on the last reply having been shown.
        val msg =
            "Hey! I've saved Rs.$discount" + "* by switching to PureSip water purifier instead of buying branded water cans.💰 You can save too! http://puresip.example/lp46?referral_code=${sessionManager.getReferralCode()}&utm_campaign=purifier_savings_share&utm_medium=app"
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        // Targets one messaging app package. If no activity handles the intent, startActivity
        // throws ActivityNotFoundException, and the catch turns that into a toast.
        intent.setPackage("com.whatsapp")
        intent.putExtra(Intent.EXTRA_TEXT, msg)
        intent.type = "text/*"
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        try {
            context.startActivity(intent)
        } catch (e: Exception) {
            Toast.makeText(context, "WhatsApp have not been installed.", Toast.LENGTH_SHORT).show()
        }
    }

    private fun showPlanInfo() {
        // No plan has arrived yet (the reply was unsuccessful), so there is nothing to show.
        if (!this::planInfo.isInitialized) return
        val dialog: Dialog = Dialog(context, R.style.CustomDialogThemeLightBg)
        dialog.setContentView(R.layout.custom_plan_info_details)
        dialog.setCanceledOnTouchOutside(true)

        val closeBtn: LinearLayout = dialog.findViewById(R.id.ll_close)
        closeBtn.setOnClickListener(View.OnClickListener {
            dialog.dismiss()
        })

        val rv_desc: RecyclerView = dialog.findViewById(R.id.rv_desc)
        rv_desc.layoutManager = LinearLayoutManager(context)

        val planInfoAdapter = PlanInfoAdapter(context, R.layout.item_plan_info)
        rv_desc.adapter = planInfoAdapter

        // Fills the dialog list with the plan description held by the last reply that had
        // lastPlanDetails.
        planInfoAdapter.addList(planInfo.planDescription)

        dialog.show()
    }

    private fun getPlanDetails() {

        // Shows the loading state until showCustomerAppMyPlansRes switches to content.
        multistateview.viewState = MultiStateView.VIEW_STATE_LOADING

        // The machine ID must already be in the session. The !! throws if it is null.
        val machineID: String = sessionManager.getMachineID()!!
        presenter.getCustomerPlanDetails(machineID)

    }

    @Throws(ParseException::class)
    override fun showCustomerAppMyPlansRes(res: CustomerAppMyPlansRes) {
        // Switches to content before checking success, so a failed reply leaves the loading
        // spinner hidden and the previous values in place.
        multistateview.viewState = MultiStateView.VIEW_STATE_CONTENT
        if (res.success) {

            // Both bars are reset first, so a bar this reply never sets again (validity when
            // lastPlanDetails is absent) shows 0 rather than an older value.
            progressbar_litres.setProgress(0)
            progressbar_validity.setProgress(0)
            if (res.body.plan != null) {
                tvMyPlan.text = res.body.plan
            } else {
                tvMyPlan.text = "My Plan"
            }

            if (res.body.validUpto != null) {
                var todate = getValidityDate(res.body.validUpto)
                tvMyPlanEndDate.text = todate
            }

            if (res.body.lastPlanDetails != null) {
                val validityDays = res.body.lastPlanDetails.validityExpireOn
                // A negative day count means the plan is past its end. Dropping the minus sign
                // gives the overdue count, so -3 shows "3 days overdue" and the "out of" label is
                // hidden.
                if (validityDays.toString().startsWith("-")) {
                    val validityOverDays = validityDays.toString().removePrefix("-")
                    tvValidityDays.text = "$validityOverDays days overdue"
                    tvValidityOfDays.visibility = View.INVISIBLE
                } else {
                    tvValidityDays.text = "$validityDays Days left"
                }

                // Overdue counts are negative and also fall below 7. For example, 6 or -2 days
                // turn the text and bar red, while 7 or more stay blue and purple.
                if (validityDays < 7) {
                    tvValidityDays.setTextColor(
                        ContextCompat.getColor(
                            mContext,
                            R.color.appAlertTextColor
                        )
                    )
                    progressbar_validity.progressDrawable =
                        AppCompatResources.getDrawable(mContext, R.drawable.bg_progress_red)
                } else {
                    tvValidityDays.setTextColor(
                        ContextCompat.getColor(
                            mContext,
                            R.color.appColorBlue
                        )
                    )
                    progressbar_validity.progressDrawable =
                        AppCompatResources.getDrawable(
                            mContext,
                            R.drawable.bg_progress_purple
                        )
                }

                val validityTotalDays = res.body.lastPlanDetails.validityTotalDays
                tvValidityOfDays.text = "out of $validityTotalDays days"

                // Validity bar fill is based on the server's remaining and total day counts.
                setProgressBasedOnDaysLeft(validityDays, validityTotalDays)

                // An unlimited plan hides the total, shows a full purple bar and skips the litre
                // arithmetic.
                if (res.body.lastPlanDetails.isUnlimited) {
                    tvTotalLitres.visibility = View.INVISIBLE
                    tvLitresLeft.text = "Unlimited Litres"
                    tvLitresLeft.setTextColor(
                        ContextCompat.getColor(
                            this,
                            R.color.appColorBlue
                        )
                    )
                    progressbar_litres.progressDrawable =
                        AppCompatResources.getDrawable(
                            this,
                            R.drawable.bg_progress_purple
                        )
                    progressbar_litres.progress = 100
                } else {
                    val consumedLiters = res.body.consumedLiters
                    val consumableLiters = res.body.consumableLiters
                    // Remaining litres are the allowance minus what has been used. For example,
                    // 450 used of 500 shows "50 Litres left" and "out of 500 litres".
                    tvLitresLeft.text = "${consumableLiters - consumedLiters} Litres left"
                    tvTotalLitres.text = "out of $consumableLiters litres"

                    val percentageConsumed =
                        (consumedLiters.toDouble() / consumableLiters) * 100

                    try {
                        // The bar shows the share of litres left. Using the same 450 of 500: 90%
                        // consumed gives progress 10, which is 10 or less, so the text and bar
                        // turn red and the button reads "Top-up litres now". If both counts are 0
                        // the ratio is NaN, roundToInt throws, and the catch leaves colours and
                        // progress as they were.
                        val progress = 100 - percentageConsumed.roundToInt()
                        if (progress <= 10) {
                            btn_recharge_now.text = "Top-up litres now"
                            tvLitresLeft.setTextColor(
                                ContextCompat.getColor(
                                    this,
                                    R.color.appAlertTextColor
                                )
                            )
                            progressbar_litres.progressDrawable =
                                AppCompatResources.getDrawable(
                                    this,
                                    R.drawable.bg_progress_red
                                )
                        } else {
                            tvLitresLeft.setTextColor(
                                ContextCompat.getColor(
                                    this,
                                    R.color.appColorBlue
                                )
                            )
                            progressbar_litres.progressDrawable =
                                AppCompatResources.getDrawable(
                                    this,
                                    R.drawable.bg_progress_purple
                                )
                        }

                        progressbar_litres.setProgress(progress)
                    } catch (e: Exception) {

                    }
                }
                // Keeping these details is what lets the info dialog open and the savings message
                // be built.
                planInfo = res.body.lastPlanDetails
                showLastRechargeDetails(res.body.lastPlanDetails)
                discount = res.body.lastPlanDetails.discount
                setupDiscountData(discount)

            } else {
                // Without lastPlanDetails, the discount, plan-info and last-recharge sections are
                // hidden. Litres are still shown from the body totals, but the recharge button
                // text is never changed on this path.
                rl_discount.visibility = View.GONE
                ll_planInfo.visibility = View.INVISIBLE
                last_recharge_details.visibility = View.GONE

                val consumedLiters = res.body.consumedLiters
                val consumableLiters = res.body.consumableLiters
                tvLitresLeft.text = "${consumableLiters - consumedLiters} Litres left"
                tvTotalLitres.text = "out of $consumableLiters litres"

                val percentageConsumed = (consumedLiters.toDouble() / consumableLiters) * 100

                try {
                    val progress = 100 - percentageConsumed.roundToInt()
                    if (progress <= 10) {
                        tvLitresLeft.setTextColor(
                            ContextCompat.getColor(
                                this,
                                R.color.appAlertTextColor
                            )
                        )
                        progressbar_litres.progressDrawable =
                            AppCompatResources.getDrawable(
                                this,
                                R.drawable.bg_progress_red
                            )
                    } else {
                        tvLitresLeft.setTextColor(
                            ContextCompat.getColor(
                                this,
                                R.color.appColorBlue
                            )
                        )
                        progressbar_litres.progressDrawable =
                            AppCompatResources.getDrawable(
                                this,
                                R.drawable.bg_progress_purple
                            )
                    }

                    progressbar_litres.setProgress(progress)
                } catch (e: Exception) {

                }

                if (res.body.validUpto != null) {
                    // Here validity is worked out on the device from the validUpto date, not taken
                    // from server counts, and the validity bar is not filled.
                    val validityDays = getValidityDays(res.body.validUpto)
                    if (validityDays.toString().startsWith("-")) {
                        val validityOverDays = validityDays.toString().removePrefix("-")
                        tvValidityDays.text = "$validityOverDays days overdue"
                        tvValidityOfDays.visibility = View.INVISIBLE
                    } else {
                        tvValidityDays.text = "$validityDays Days left"
                    }


                    if (validityDays < 7) {
                        tvValidityDays.setTextColor(
                            ContextCompat.getColor(
                                mContext,
                                R.color.appAlertTextColor
                            )
                        )
                        progressbar_validity.progressDrawable =
                            AppCompatResources.getDrawable(
                                mContext,
                                R.drawable.bg_progress_red
                            )
                    } else {
                        tvValidityDays.setTextColor(
                            ContextCompat.getColor(
                                mContext,
                                R.color.appColorBlue
                            )
                        )
                        progressbar_validity.progressDrawable =
                            AppCompatResources.getDrawable(
                                mContext,
                                R.drawable.bg_progress_purple
                            )
                    }
                }

            }

        }
    }

    /**
     * Fills the validity bar with the share of days still left. For example, 12 days left of 30
     * gives expireDays 18, so 18*100/30 is 60 (held in daysLeft) and progress is 40. With a total
     * of 0, the integer division throws ArithmeticException, which is caught and leaves the bar at
     * the 0 set earlier.
     */
    private fun setProgressBasedOnDaysLeft(validityDays: Int, validityTotalDays: Int) {

        try {
            val expireDays = validityTotalDays - validityDays
            val daysLeft = (expireDays * 100) / validityTotalDays
            progressbar_validity.progress = 100 - daysLeft
        } catch (e: ArithmeticException) {

        }


    }

    /**
     * Builds the savings message and colours the amount within it.
     */
    private fun setupDiscountData(discount: Int) {

        val textToShow =
            "Awesome! You've saved ₹$discount\nby choosing PureSip purifier over\nbranded water cans. Your pocket\nand the planet are thanking you! \uD83E\uDD29"
        val discountText = "₹$discount"
        val spannableString = SpannableString(textToShow)

        // The span is used only for drawing: it sets the colour and removes the underline, and its
        // onClick does nothing.
        val clickableSpan: ClickableSpan = object : ClickableSpan() {
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                //use this to change the link color
                ds.color = ContextCompat.getColor(mContext, R.color.appPositiveTextColor)
                //set to false to remove underline
                ds.isUnderlineText = false
            }

            override fun onClick(widget: View) {

            }
        }

        //highlight the saved amount inside the message
        val startIndex: Int = textToShow.indexOf(discountText)
        spannableString.setSpan(
            clickableSpan,
            startIndex,
            startIndex + discountText.length,
            0
        )

        tvMyPlanData.text = spannableString
    }

    /**
     * Registers an expand and collapse toggle for the last-recharge panel. Each reply sets a new
     * listener bound to its own details, replacing the previous one.
     */
    private fun showLastRechargeDetails(body: CustomerAppMyPlansRes.Body.LastPlanDetails) {

        last_recharge_details.setOnClickListener(View.OnClickListener {

            // The arrow that is visible holds the panel state. The texts are filled only on
            // expanding, and the event is tracked only then.
            if (downArrow.visibility == View.VISIBLE) {
                eventTracker?.trackEvent("a_plans_lastrecharge_clicked")
                downArrow.visibility = View.GONE
                upArrow.visibility = View.VISIBLE
                ll_last_recharge_details_items.visibility = View.VISIBLE
                val date = rechargeDate(body.rechargeDate)
                last_recharge_date.text = "Last recharged on : $date"
                last_recharge_quantity.text = "${body.liters} litres and ${body.validity} days were added in the last recharge"

            } else if (upArrow.visibility == View.VISIBLE) {
                downArrow.visibility = View.VISIBLE
                upArrow.visibility = View.GONE
                ll_last_recharge_details_items.visibility = View.GONE
            }

        })

    }

    /**
     * The input must end with the literal ".000+00:00" characters or parse throws ParseException.
     * That suffix is matched as text, so the time is read in the device's default time zone.
     * Output uses the default locale's short month name in the "dd - MMM - yyyy" form.
     */
    private fun rechargeDate(rechargeDate: String): String {
        val srcDf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.000+00:00", Locale.getDefault())
        val date: Date? = srcDf.parse(rechargeDate)
        srcDf.applyPattern("dd - MMM - yyyy")
        return srcDf.format(date!!)

    }

    override fun showMsg(msg: String?) {

    }

    /**
     * The result counts partial days toward zero, plus one. For example, if the date is tomorrow
     * and 14 hours away, that gives 0+1 = 1. If the date is today and 10 hours past, -10 hours
     * also gives 0+1 = 1. A date 34 hours past gives -1+1 = 0. So "overdue" appears only once the
     * date is two or more days past.
     */
    private fun getValidityDays(dateFrom: String): Long {
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.ROOT)

        var dateTo: Date? = null

        try {
            dateTo = sdf.parse(dateFrom)
        } catch (e: java.text.ParseException) {
            e.printStackTrace()
        }

        // The date is parsed as midnight in the default time zone and compared with the current
        // time.
        var difference = dateTo!!.time - Date().time
        return TimeUnit.DAYS.convert(difference, TimeUnit.MILLISECONDS) + 1

    }

    @Throws(ParseException::class)
    private fun getValidityDate(todate: String): String {
        val srcDf = SimpleDateFormat("yyyy-MM-dd", Locale.ROOT)
        val date: Date? = srcDf.parse(todate)
        srcDf.applyPattern("dd")
        val day: String = srcDf.format(date!!)
        srcDf.applyPattern("dd")
        srcDf.applyPattern("MM")
        val month: String = srcDf.format(date)
        srcDf.applyPattern("yyyy")
        val year: String = srcDf.format(date)
        val mnt = theMonth(month.toInt())

        return "valid till $day $mnt $year"

    }

    /**
     * Expects a month number from 1 to 12, so month 1 is index 0, "Jan". Any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    private fun theMonth(month: Int): String {
        val monthNames = arrayOf(
            "Jan",
            "Feb",
            "Mar",
            "Apr",
            "May",
            "Jun",
            "Jul",
            "Aug",
            "Sep",
            "Oct",
            "Nov",
            "Dec"
        )
        return monthNames[month - 1]
    }

}
