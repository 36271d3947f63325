/*
 * Shows the customer's referral code, referral earnings and campaign banner, and sends a friend's
 * name, phone and city as a referral. onCreate draws placeholders first (the stored code and a
 * timeline at zero referrals), then fires four presenter requests. Each reply arrives in its own
 * callback and fills only its own views. The city reply is kept so submitReferral can map the
 * spinner position back to a city, and the banner reply is kept so a tap on the banner can open
 * the campaign sheet. The progress dialog covers only the referral submission.
 */
package brinovex.com.prime.screens.referafriend

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatSpinner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomnavigation.BottomNavigationView

import brinovex.com.prime.R
import brinovex.com.prime.models.CitiesRes
import brinovex.com.prime.models.CommonResStructure
import brinovex.com.prime.models.ReferralCampaignBannerRes
import brinovex.com.prime.models.ReferralListRes
import brinovex.com.prime.models.input.MarkerStatus
import brinovex.com.prime.models.input.ReferAndEarnMoreSteps
import brinovex.com.prime.models.input.ReferFriendIP
import brinovex.com.prime.screens.SessionManager
import brinovex.com.prime.screens.base.BaseActivity
import brinovex.com.prime.screens.detailticketview.Orientation
import brinovex.com.prime.screens.detailticketview.TimeLineAttributes
import brinovex.com.prime.screens.referafriend.bottomsheet.ReferralCampaignDetailsBottomSheetFragment
import brinovex.com.prime.screens.referafriend.bottomsheet.ReferralStepsBottomSheetFragment
import brinovex.com.prime.utils.CommonUtils
import brinovex.com.prime.utils.Validation
import brinovex.com.prime.utils.dpToPx
import brinovex.com.prime.utils.getColorCompat
import brinovex.com.prime.utils.toast

/**
 * The Refer tab: the customer's referral code, the reward levels reached so far, the campaign
 * banner, and a form that sends a friend's name, phone and city as a referral lead.
 */
class ReferAFriendActivity : BaseActivity(), IReferandearnView {

    /**
     * Built in onCreate with this activity as its view, so every reply comes back to the callbacks
     * below.
     */
    lateinit var presenter: IReferandearnPresenter
    lateinit var session: SessionManager
    lateinit var mContext: Context
    lateinit var progress: Dialog
    /**
     * Null until showCities runs; until then every lookup in submitReferral gives null and the
     * user is asked to select a city.
     */
    private var cityList: CitiesRes? = null
    /**
     * Null until a successful banner reply, so a tap on the banner does nothing before that.
     */
    private var campaignBanner: ReferralCampaignBannerRes? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        layoutInflater.inflate(R.layout.activity_refer_a_friend, findViewById<LinearLayout>(R.id.fragment_layout))
        setTitle("Refer a friend")
        mContext = this
        session = SessionManager(mContext)
        // A logged-out user goes through checkLogin and the screen finishes before progress and
        // presenter are set.
        if (!session.isLoggedIn()) {
            session.checkLogin()
            finish()
            return
        }
        progress = CommonUtils.progressDialog(mContext)
        presenter = ReferandearnPresenter(this)

        findViewById<TextView>(R.id.tv_referral_code).text = session.referralCode
        findViewById<TextView>(R.id.tv_how_it_works).setOnClickListener { showReferralSteps() }
        findViewById<ImageView>(R.id.iv_campaign_banner).setOnClickListener { showCampaignDetails() }
        findViewById<AppCompatButton>(R.id.btn_refer).setOnClickListener { submitReferral() }
        // Draws the levels at zero referrals so the timeline shows before getReferralList replies
        // with the real count.
        showReferralLevels(0)

        // phno is read with !!, so a session without a phone number throws here.
        presenter.getReferralCode(session.phno!!)
        presenter.getCities()
        // Asks only for referrals with status "SUCCESSFUL"; the reply fills the earnings line and
        // redraws the timeline.
        presenter.getReferralAmountEarnings(session.phno!!, "SUCCESSFUL")
        presenter.getCampaignBanner()
    }

    override fun onResume() {
        super.onResume()
        // Marks this tab in the bottom bar after returning from another screen.
        findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.action_offers
    }

    /**
     * The three reward levels as a timeline; the level matching referralCount gets the tick.
     */
    private fun showReferralLevels(referralCount: Int) {
        // Zero padding in pixels, reused for every marker padding, the line padding and the dash
        // width.
        val none = 0f.dpToPx()
        val lineColor = getColorCompat(R.color.appReferTextColor)
        // Positional: marker size, colour, in centre, four marker paddings, line padding, width,
        // start and end colours, style, dash width and gap.
        val attributes = TimeLineAttributes(12f.dpToPx().toFloat(), getColorCompat(R.color.appColorBlue), false,
            none, none, none, none, none, 0.5f.dpToPx(), lineColor, lineColor, 0, none, 2f.dpToPx())
        attributes.orientation = Orientation.VERTICAL
        // The three levels are fixed in code; only referralCount changes from one call to the
        // next.
        val levels = arrayListOf(
            ReferAndEarnMoreSteps("Level 1", "500", "Your first referral", "per referral", R.drawable.ellipse_6, MarkerStatus.BRONZE),
            ReferAndEarnMoreSteps("Level 2", "750", "Referrals 2 to 5", "per referral", R.drawable.ellipse_7, MarkerStatus.SILVER),
            ReferAndEarnMoreSteps("Level 3", "1000", "6 referrals and more", "per referral", R.drawable.ellipse_8, MarkerStatus.GOLD)
        )
        val rvLevels = findViewById<RecyclerView>(R.id.rv_refer_more)
        rvLevels.layoutManager = LinearLayoutManager(mContext)
        rvLevels.isNestedScrollingEnabled = false
        // A new adapter replaces the old one on each call, which is how the timeline redraws once
        // the count arrives.
        rvLevels.adapter = ReferMoreTimeLineAdapter(levels, attributes, referralCount)
    }

    private fun submitReferral() {
        val name = findViewById<EditText>(R.id.et_referee_name).text.toString().trim()
        val phone = findViewById<EditText>(R.id.et_referee_phone).text.toString().trim()
        val spinner = findViewById<AppCompatSpinner>(R.id.sp_referee_city)
        // Position 0 is the "Select City" prompt.
        val city = cityList?.getOrNull(spinner.selectedItemPosition - 1)
        // Checks run in order and only the first failing one shows its toast. With the prompt
        // still selected, position 0 becomes getOrNull(-1), which is null, so the city message
        // shows.
        when {
            !Validation.isValidString(name) -> toast("Please enter your friend's name")
            !Validation.isValidNumber(phone) -> toast("Please enter a valid mobile number")
            city == null -> toast("Please select city")
            else -> {
                // Dismissed by showReferralRes or, when the request fails, by showMsg.
                progress.show()
                // gigReferrer is nullable: only true sends "gigreferrer", while false and null
                // both send "subscriber". A referral code not yet loaded is sent as an empty
                // string.
                val referralType = if (session.gigReferrer == true) "gigreferrer" else "subscriber"
                presenter.referAndEarn(
                    ReferFriendIP(session.phno!!, name, phone, session.referralCode ?: "", city.description, referralType)
                )
            }
        }
    }

    private fun showReferralSteps() {
        val sheet = ReferralStepsBottomSheetFragment()
        sheet.show(supportFragmentManager, sheet.tag)
    }

    private fun showCampaignDetails() {
        // Nothing opens until getCampaignBannerRes has stored a successful banner.
        val banner = campaignBanner ?: return
        val sheet = ReferralCampaignDetailsBottomSheetFragment()
        // The banner is handed to the created sheet through newInstance before it is shown.
        sheet.newInstance(banner)
        sheet.show(supportFragmentManager, sheet.tag)
    }

    override fun showReferralRes(res: CommonResStructure) {
        progress.dismiss()
        toast(res.message)
        // Only a successful referral clears the fields and puts the city spinner back on its
        // prompt; a failure keeps the entries so they can be corrected.
        if (res.success) {
            findViewById<EditText>(R.id.et_referee_name).setText("")
            findViewById<EditText>(R.id.et_referee_phone).setText("")
            findViewById<AppCompatSpinner>(R.id.sp_referee_city).setSelection(0)
        }
    }

    override fun showMsg(string: String?) {
        // The isInitialized check keeps this from throwing if progress was never set, and the
        // isShowing check lets replies that never showed the dialog use the same path. A null or
        // empty message shows no toast.
        if (::progress.isInitialized && progress.isShowing) progress.dismiss()
        if (!string.isNullOrEmpty()) toast(string)
    }

    override fun referralCode(res: CommonResStructure) {
        if (res.success) {
            // The code from the server is stored in the session, so the next visit shows it before
            // any request returns.
            session.referralCode = res.body
            findViewById<TextView>(R.id.tv_referral_code).text = res.body
        }
    }

    override fun getReferralList(res: ReferralListRes) {
        // For example, a count of 3 gives "... from 3 successful referrals", with the amount
        // formatted by getRupeesSymbol.
        findViewById<TextView>(R.id.tv_earnings).text =
            "Earned " + CommonUtils.getRupeesSymbol(mContext, "${res.totalAmount}") + " from ${res.count} successful referrals"
        // Redraws the timeline with the real number of successful referrals.
        showReferralLevels(res.count)
    }

    override fun showCities(res: CitiesRes) {
        cityList = res
        val names = arrayListOf("Select City")
        // Each city sits one index after its place in res, behind the prompt, which is why
        // submitReferral subtracts one.
        res.forEach { names.add(it.description) }
        val adapter = ArrayAdapter(mContext, android.R.layout.simple_spinner_item, names)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        findViewById<AppCompatSpinner>(R.id.sp_referee_city).adapter = adapter
    }

    override fun getCampaignBannerRes(res: ReferralCampaignBannerRes) {
        if (res.success) {
            campaignBanner = res
            val banner = findViewById<ImageView>(R.id.iv_campaign_banner)
            banner.visibility = View.VISIBLE
            // Only banner1's background image is shown; the whole reply is kept for the details
            // sheet.
            CommonUtils.setBannerImage(mContext, banner, res.body.banner1.backgroundImageUrl)
        }
    }
}
