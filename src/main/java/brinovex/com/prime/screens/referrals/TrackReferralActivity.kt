/*
 * Lists the signed-in user's referrals and lets them filter the list by status. onCreate places
 * the screen in its container and hides the shared chrome. It then either sends a logged-out user
 * to login and finishes, or calls trackMyReferrals, which installs the adapter and asks
 * TrackReferralsPresenter for the list by phone number. The presenter answers through
 * showReferralsList or showMsg, which move the MultiStateView from loading to content, empty or
 * error. Each pop-up filter option resets the loading state and requests the list again with a
 * status.
 */
package brinovex.com.prime.screens.referrals

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomnavigation.BottomNavigationView

import brinovex.com.prime.R
import brinovex.com.prime.customviews.MultiStateView
import brinovex.com.prime.interfaces.IAdapterClickListener
import brinovex.com.prime.models.ReferralDataWM
import brinovex.com.prime.models.ReferralListRes
import brinovex.com.prime.screens.SessionManager
import brinovex.com.prime.screens.base.BaseActivity
import brinovex.com.prime.screens.base.adapter.BaseRecAdapter
import brinovex.com.prime.utils.toast

class TrackReferralActivity : BaseActivity(), ITrackReferralsView, View.OnClickListener,
    IAdapterClickListener {
    /**
     * Created in onCreate before trackMyReferrals uses it; the pop-up handlers reuse the same
     * instance.
     */
    lateinit var presenter: ITrackReferralsPresenter
    /**
     * Set only in trackMyReferrals. showReferralsList relies on it, so no list request may be sent
     * before the adapter exists.
     */
    lateinit var adapterTrackReferrals: BaseRecAdapter
    lateinit var trackReferralsList: ArrayList<ReferralDataWM>
    lateinit var mContext: Context
    lateinit var session: SessionManager
    private var popupWindow: PopupWindow? = null
    private var purifierid: String? = null

    @SuppressLint("InflateParams")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Attaches this screen's layout to the fragment_layout container, which must already be
        // findable once super.onCreate has run.
        layoutInflater.inflate(R.layout.activity_track_referral, findViewById<LinearLayout>(R.id.fragment_layout))
        appbar?.visibility = View.GONE
        findViewById<AppCompatTextView>(R.id.menu_toolbar_title).visibility = View.GONE
        findViewById<BottomNavigationView>(R.id.bottom_navigation).visibility=View.GONE
        mContext =this
        session = SessionManager(mContext)
        purifierid = session.getMachineID()
        findViewById<Button>(R.id.error_button).setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.iv_filter).setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.iv_back).setOnClickListener(this)
        presenter = TrackReferralsPresenter(this)

        // A logged-out user never reaches trackMyReferrals, so no request is sent and the adapter
        // stays unset before the activity finishes.
        if (!session.isLoggedIn()) {
            session.checkLogin()
            finish()
        } else {
            trackMyReferrals()
        }

    }


    @SuppressLint("InflateParams")
    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_back -> {
                finish()
            }
            R.id.iv_filter -> {
                //to show pop up anywhere programaticaly
                showMenuPopUp()
            }

        }

    }

    /**
     * A new pop-up is built on every tap of the filter icon. Each option sets the loading state,
     * requests the list with its own status, and closes the pop-up.
     */
    private fun showMenuPopUp() {
        val inflater =
            this.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        val popUpView: View = inflater.inflate(R.layout.pop_up_menu, null)


        popupWindow = PopupWindow(
            popUpView,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // With outside-touchable and focusable both set, a tap outside the pop-up or the back key
        // can close it.
        popupWindow!!.setOutsideTouchable(true)
        popupWindow!!.setFocusable(true)

        // START|TOP with screen coordinates puts the pop-up's top-left corner at the filter icon's
        // bottom-left corner. For example, an icon at (900, 40) with height 48 gives x 900, y 88.
        popupWindow?.showAtLocation(
            findViewById<AppCompatImageView>(R.id.iv_filter), Gravity.START or Gravity.TOP,
            locateView(findViewById<AppCompatImageView>(R.id.iv_filter)).left,
            locateView(findViewById<AppCompatImageView>(R.id.iv_filter)).bottom
        )


        val tvRegistered: AppCompatTextView = popUpView.findViewById(R.id.tv_registered)
        val tvSuccessful: AppCompatTextView = popUpView.findViewById(R.id.tv_successful)
        val tvAll: AppCompatTextView = popUpView.findViewById(R.id.tv_all)


        tvAll.setOnClickListener{
            findViewById<MultiStateView>(R.id.ticket_multistateview).setViewState(MultiStateView.VIEW_STATE_LOADING)
            // No status argument is passed, so the presenter receives its default null and returns
            // the unfiltered list.
            presenter.getReferralsList(session.getPhno()!!)
            popupWindow!!.dismiss()
        }
        tvRegistered.setOnClickListener{
            findViewById<MultiStateView>(R.id.ticket_multistateview).setViewState(MultiStateView.VIEW_STATE_LOADING)
            presenter.getReferralsList(session.getPhno()!!, "REGISTERED")
            popupWindow!!.dismiss()
        }
        tvSuccessful.setOnClickListener{
            findViewById<MultiStateView>(R.id.ticket_multistateview).setViewState(MultiStateView.VIEW_STATE_LOADING)
            presenter.getReferralsList(session.getPhno()!!, "SUCCESSFUL")
            popupWindow!!.dismiss()
        }
        popupWindow!!.showAsDropDown(popUpView)
    }



    /**
     * Builds a screen-pixel Rect from getLocationOnScreen plus the view's size. For example, a
     * 48x48 view at (900, 40) gives left 900, top 40, right 948, bottom 88.
     */
    private fun locateView(v: View?): Rect {
        val coordinates = IntArray(2)
        if (v == null) return null!!
        try {
            v.getLocationOnScreen(coordinates)
        } catch (npe: NullPointerException) {
            return null!!
        }
        val location = Rect()
        location.left = coordinates[0]
        location.top = coordinates[1]
        location.right = location.left + v.width
        location.bottom = location.top + v.height
        return location
    }


    private fun trackMyReferrals() {
        findViewById<MultiStateView>(R.id.ticket_multistateview).setViewState(MultiStateView.VIEW_STATE_LOADING)
        findViewById<RecyclerView>(R.id.rv_track_referrals).layoutManager = LinearLayoutManager(context)
        adapterTrackReferrals = BaseRecAdapter(context, R.layout.item_track_referrals, adapterClickListener = this)
        findViewById<RecyclerView>(R.id.rv_track_referrals).adapter = adapterTrackReferrals
        adapterTrackReferrals.notifyDataSetChanged()
        // The !! requires the session to hold a phone number; if it is null, this line throws.
        presenter.getReferralsList(session.getPhno()!!)
    }

    /**
     * A null message shows the error state without a toast.
     */
    override fun showMsg(string: String?) {
        findViewById<MultiStateView>(R.id.ticket_multistateview).setViewState(MultiStateView.VIEW_STATE_ERROR)
        string?.let { toast(it) }
    }


    /**
     * An empty result skips addList. Instead it switches to the empty state with the text "No Data
     * Found" and the empty button hidden.
     */
    override fun showReferralsList(res:ReferralListRes) {
        // Content is set unconditionally, and for an empty list the block below overrides it.
        // Content therefore remains only when at least one referral arrived.
        findViewById<MultiStateView>(R.id.ticket_multistateview).setViewState(MultiStateView.VIEW_STATE_CONTENT)
        // Each response replaces this field, including responses to filter requests.
        trackReferralsList = res.referralDataWMList
        if (trackReferralsList.isNotEmpty()) {
            adapterTrackReferrals.addList(trackReferralsList)
        }
        if (trackReferralsList.isNullOrEmpty()){
            findViewById<MultiStateView>(R.id.ticket_multistateview).setViewState(MultiStateView.VIEW_STATE_EMPTY)
            findViewById<Button>(R.id.empty_button).visibility = View.GONE
            findViewById<TextView>(R.id.empty_textView).text="No Data Found"
        }
    }

    /**
     * trackMyReferrals gives the adapter this activity as its listener, so taps on a referral row
     * end here with no action.
     */
    override fun adapterOnclick(itemData: Any, pos: Int, view: Any, op: String, date: Any) {

    }



}
