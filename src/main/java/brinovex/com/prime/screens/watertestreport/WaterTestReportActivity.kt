/*
 * Shows the water test report for the device whose machine ID is stored in the session. The screen
 * first shows a loading state, then the address, a list of tested parameters, the test date and a
 * greeting line. On creation it hides the base screen's toolbar, app bar and bottom navigation,
 * sets up click listeners and asks the presenter for the report. The presenter answers through
 * showWaterTestReportRes or showMsg on this view. Tapping a parameter row opens
 * WaterReportDetailsBottomSheetFragment for that parameter. Sharing sends a link built from the
 * last report's installation ID and session details, and refresh reruns the whole set-up.
 */
package brinovex.com.prime.screens.watertestreport

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import brinovex.com.prime.R
import brinovex.com.prime.common.Constants
import brinovex.com.prime.customviews.DecoratorView
import brinovex.com.prime.customviews.MultiStateView
import brinovex.com.prime.eventTracking.EventTracker
import brinovex.com.prime.interfaces.IAdapterClickListener
import brinovex.com.prime.models.input.CustomerWaterTestReportRes
import brinovex.com.prime.models.input.CustomerWaterTestReportRes.Body
import brinovex.com.prime.screens.SessionManager
import brinovex.com.prime.screens.base.BaseActivity
import brinovex.com.prime.screens.base.adapter.BaseRecAdapter
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

class WaterTestReportActivity : BaseActivity(), IWaterTestReportView, View.OnClickListener,
    IAdapterClickListener {
    /**
     * Filled from the last successful report. Until then, the share link carries an empty value.
     */
    private var installationId: String? = ""


    /**
     * Shared tracker instance, fetched after initialize in onCreate.
     */
    private var eventTracker: EventTracker? = null


    lateinit var mContext: Context
    /**
     * Replaced by a new presenter on every refresh.
     */
    lateinit var presenter: IWaterTestReportPresenter
    /**
     * Recreated on each load, so a refresh starts from an empty list rather than appending to the
     * old one.
     */
    lateinit var adapterWaterTestReport: BaseRecAdapter
    lateinit var sessionManager: SessionManager

    /**
     * Last list received. It is null until a successful response arrives.
     */
    private var waterTestReportList: ArrayList<Body.TestParameter>? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val inflater = layoutInflater
        // The screen layout is inflated into the base activity's fragment_layout container rather
        // than set as the content view.
        inflater.inflate(
            R.layout.activity_water_test_report,
            findViewById<LinearLayout>(R.id.fragment_layout)
        )
        // toolbar and appbar come from BaseActivity. The non-null assertions throw if they are
        // missing.
        toolbar!!.visibility = View.GONE
        appbar!!.visibility = View.GONE
        findViewById<BottomNavigationView>(R.id.bottom_navigation)!!.visibility = View.GONE
        EventTracker.initialize(applicationContext)
        eventTracker = EventTracker.getInstance()

        init()
    }

    private fun init() {
        mContext = this
        sessionManager = SessionManager(mContext)
        presenter = WaterTestReportPresenter(this)
        findViewById<RelativeLayout>(R.id.rl_WaterReportDetails).visibility = View.GONE
        // All three click targets are routed to onClick below.
        findViewById<AppCompatImageView>(R.id.btn_refresh_data).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_share).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_header).setOnClickListener(this)
        getWaterTestReport()
    }

    /**
     * Shows the loading state, attaches a fresh adapter to the list, then requests the report. The
     * content state is set only when the response comes back through showWaterTestReportRes.
     */
    private fun getWaterTestReport() {

        findViewById<MultiStateView>(R.id.multistateview).viewState = MultiStateView.VIEW_STATE_LOADING

        findViewById<RecyclerView>(R.id.rv_report).layoutManager = LinearLayoutManager(context)
        adapterWaterTestReport = BaseRecAdapter(
            context,
            R.layout.item_water_test_report,
            null,
            this
        )
        var drawable = ContextCompat.getDrawable(context, R.drawable.divider)!!
        val itemDecoration = DecoratorView(drawable)
        // The divider is added only once, so repeated refreshes do not stack dividers.
        if (findViewById<RecyclerView>(R.id.rv_report).itemDecorationCount == 0)
            findViewById<RecyclerView>(R.id.rv_report).addItemDecoration(itemDecoration)
        findViewById<RecyclerView>(R.id.rv_report).adapter = adapterWaterTestReport

        // Throws if the session holds no machine ID.
        presenter.getWaterTestReport(sessionManager.machineID!!)
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.ll_header -> finish()

            R.id.rl_share -> {
                eventTracker?.trackEvent("a_customization_sharewaterreport_clicked")
                share()
            }

            // Refresh repeats init, which builds a new presenter and adapter and loads the report
            // again.
            R.id.btn_refresh_data -> init()

        }
    }

    /**
     * The message is the report title string followed by a link. The link carries the installation
     * ID, the URL-encoded name, the customer ID and the referral code, and is sent as plain text
     * to one fixed app package.
     */
    private fun share() {
        val sb = StringBuilder()
        val url = "https://clearflow.example/app/water-report?installid=$installationId&name=" +
                Uri.encode(sessionManager.name) + "&custid=" +
                sessionManager.newCustId + "&referral_code=" +
                sessionManager.referralCode +
                "&utm_source=water_report_share&utm_campaign=subscriber_referral&utm_medium=app"

        sb.append(getString(R.string.water_test_report))
            .append(" ").append(url)

        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        // Because the intent is limited to one package, startActivity throws when that app is
        // absent, and the catch turns this into a toast.
        sendIntent.setPackage("com.whatsapp")
        sendIntent.putExtra(Intent.EXTRA_TEXT, sb.toString())
        sendIntent.type = "text/plain"
        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        try {
            context.startActivity(sendIntent)
        } catch (e: java.lang.Exception) {
            Toast.makeText(context, "WhatsApp have not been installed.", Toast.LENGTH_SHORT).show()
        }
    }


    @Throws(ParseException::class)
    override fun showWaterTestReportRes(res: CustomerWaterTestReportRes) {

        // The content state is shown even for an unsuccessful response, which leaves the report
        // fields as they were.
        findViewById<MultiStateView>(R.id.multistateview).viewState = MultiStateView.VIEW_STATE_CONTENT

        if (res.success) {

            findViewById<AppCompatTextView>(R.id.tv_address).text = res.body.address
            installationId = res.body.installation_id
            waterTestReportList = res.body.test_parameters
            // A null or empty list adds nothing, leaving the new adapter empty.
            if (waterTestReportList != null && !waterTestReportList!!.isEmpty()) {
                adapterWaterTestReport.addList(waterTestReportList!!)
            }

            // An unreadable date throws ParseException, which propagates to the caller as the
            // interface declares.
            val testDate = testDate(res.body.test_date)

            val text = "after ClearFlow configuration on $testDate"
            val ss = SpannableString(text)

            // The span only recolours the brand name in the app's blue without an underline.
            // Clicking it does nothing.
            val cs: ClickableSpan = object : ClickableSpan() {
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = ContextCompat.getColor(mContext, R.color.appColorBlue)
                    ds.isUnderlineText = false
                }

                override fun onClick(v: View) {
                }
            }

            val dp = "ClearFlow"
            // The brand name sits inside the fixed text above, so the span covers exactly its
            // letters.
            val startIndex: Int = text.indexOf(dp)
            ss.setSpan(cs, startIndex, startIndex + dp.length, 0)
            findViewById<AppCompatTextView>(R.id.tv_test_date).text = ss

            alertData()
        }

    }

    @Throws(ParseException::class)
    private fun testDate(testDate: String?): String {
        // Only the leading date is read; the time, fraction and offset after it are ignored, so
        // the day shown is the one written. No date leaves the text empty.
        val simpleDateFormat = SimpleDateFormat(
            "yyyy-MM-dd",
            Locale.ROOT
        )
        val date = simpleDateFormat.parse(testDate ?: return "")
        // The same parsed date is formatted again with new patterns, first to get the two-digit
        // day and then the month number for theMonth.
        simpleDateFormat.applyPattern("dd")
        val day = simpleDateFormat.format(date!!)
        simpleDateFormat.applyPattern("MM")
        val monthNumber = simpleDateFormat.format(date)
        val month = theMonth(monthNumber.toInt())
        return "${day}th $month"
    }

    /**
     * Builds the greeting from the session name and colours the brand name and its trailing
     * exclamation mark, styled the same way as the date line.
     */
    private fun alertData() {
        val text =
            "Yay! " + sessionManager.name + "'s drinking water quality has improved with ClearFlow!"
        val ss = SpannableString(text)

        val cs: ClickableSpan = object : ClickableSpan() {
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = ContextCompat.getColor(mContext, R.color.appColorBlue)
                ds.isUnderlineText = false
            }

            override fun onClick(v: View) {
            }
        }

        val dp = "ClearFlow!"
        val startIndex: Int = text.indexOf(dp)
        ss.setSpan(cs, startIndex, startIndex + dp.length, 0)
        findViewById<AppCompatTextView>(R.id.tvReportData).text = ss
    }

    /**
     * Maps month numbers 1 to 12 to three-letter English names, so 3 gives Mar. Any other value
     * throws ArrayIndexOutOfBoundsException.
     */
    private fun theMonth(month: Int): String? {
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

    /**
     * Messages from the presenter are not shown on this screen.
     */
    override fun showMsg(string: String) {

    }

    override fun adapterOnclick(
        itemData: Any,
        pos: Int,
        view: Any,
        op: String,
        date: Any
    ) {
        // A row is handled only when the item is a TestParameter and the clicked view is a View.
        // Other calls are ignored.
        if (itemData is Body.TestParameter && view is View) {
            when (op) {
                // Only the REPORT_DETAILS operation opens the sheet.
                Constants.REPORT_DETAILS -> {
                    // The sheet is not shown on an activity that is finishing or destroyed.
                    if (isValid(this)) {
                        val reportDetailsBottomSheetFragment = WaterReportDetailsBottomSheetFragment()
                        // The arguments must be set before show so the sheet can read the
                        // parameter in onViewCreated.
                        reportDetailsBottomSheetFragment.newInstance(itemData)
                        // The tag is still null here because the fragment has not been added yet.
                        reportDetailsBottomSheetFragment.show(supportFragmentManager,
                            reportDetailsBottomSheetFragment.tag)
                        // Set after show. The sheet then ignores back presses and outside taps, so
                        // it closes only through its close button.
                        reportDetailsBottomSheetFragment.isCancelable = false

                    }
                }
            }

        }
    }

    /**
     * Both checks are needed: isFinishing covers a finish that is pending, and isDestroyed covers
     * one that has completed.
     */
    private fun isValid(activity: Activity): Boolean {
        return !activity.isFinishing && !activity.isDestroyed
    }
}
