/*
 * Shows a list of top-up recharge plans taken from its arguments and, when an item reports a
 * recharge click, opens PrimePayment with that plan's details. newInstance packs the plan list
 * under Constants.OBJECT and a day count under "validity", and onCreate reads both back and logs a
 * tab event. onAttach sets up the context and session. onActivityCreated wires the RecyclerView to
 * a BaseRecAdapter that reports clicks back here. onResume either fills that adapter or, when the
 * count is 1 or more, shows a blocking dialog that leads to the Recharge screen, and an empty or
 * missing list swaps the RecyclerView for the tv_plans text.
 */
package brinovex.com.prime.screens.recharge.fragments

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlin.jvm.JvmStatic
import brinovex.com.prime.R
import brinovex.com.prime.common.Constants
import brinovex.com.prime.eventTracking.EventTracker
import brinovex.com.prime.interfaces.IAdapterClickListener
import brinovex.com.prime.models.RechargeDetailsDescRes
import brinovex.com.prime.screens.SessionManager
import brinovex.com.prime.screens.base.adapter.BaseRecAdapter
import brinovex.com.prime.screens.payment.PrimePayment
import brinovex.com.prime.screens.recharge.Recharge

class TopUpFragment : Fragment(), IAdapterClickListener {
    /**
     * Plan list from the arguments; it stays null when no arguments were set.
     */
    private var topuprecharge: ArrayList<RechargeDetailsDescRes.Body.Topuprecharge>? = null
    /**
     * Day count from the "validity" argument; any value of 1 or more makes onResume show the
     * dialog instead of the list.
     */
    private var validity: Long? = null
    lateinit var mContext: Context
    private var eventTracker: EventTracker? = null
    lateinit var adapterRecharge: BaseRecAdapter
    lateinit var mActivity: FragmentActivity
    private var session: SessionManager? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        var bundle = this.arguments
        if (bundle != null) {
            topuprecharge = bundle?.getParcelableArrayList<RechargeDetailsDescRes.Body.Topuprecharge>(
                Constants.OBJECT
            )
            // Bundle.getLong gives 0 when the key is absent, which onResume treats as "show the
            // list".
            validity = bundle.getLong("validity")
        }
        // The tracker is initialized with the application context before its shared instance is
        // read, so the tab event below is logged on every fragment creation.
        EventTracker.initialize(requireContext().applicationContext)
        eventTracker = EventTracker.instance
        eventTracker?.trackEvent("a_topup_tab_clicked")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_top_up, container, false)
    }

    /**
     * Runs before onCreate, so mContext and session are ready for every later callback, including
     * adapter clicks.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        mActivity = requireActivity()
        mContext = requireContext()
        session = SessionManager(mContext)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        requireView().findViewById<RecyclerView>(R.id.rv_recharge).layoutManager =
            LinearLayoutManager(context)
        // The fragment itself is passed as the click listener, so item clicks arrive in
        // adapterOnclick; the adapter gets its data only later, in onResume.
        adapterRecharge =
            BaseRecAdapter(
                mContext, R.layout.item_recharges, null, this
            )
        requireView().findViewById<RecyclerView>(R.id.rv_recharge).adapter = adapterRecharge
    }

    override fun onResume() {
        super.onResume()
        // With a validity of 3, for example, the dialog appears and the list is not added; with 0,
        // the plans go into the adapter.
        if (validity!! >= 1) {
            showValidityAlert()
        } else adapterRecharge.addList(topuprecharge!!)
        // This runs after either branch, so an empty list hides the RecyclerView even while the
        // dialog is shown.
        if (topuprecharge.isNullOrEmpty()) {
            requireView().findViewById<AppCompatTextView>(R.id.tv_plans).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.rv_recharge).visibility = View.GONE
        }
    }

    /**
     * The dialog ignores back presses and outside touches and its close icon is hidden, so the
     * button is the only way out.
     */
    private fun showValidityAlert() {
        eventTracker?.trackEvent("a_topup_rechargevalidityerror_displayed")
        val dialog = Dialog(mContext, R.style.CustomDialogThemeLightBg)
        dialog.setContentView(R.layout.dialog_show_popup)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()

        dialog.findViewById<AppCompatImageView>(R.id.tv_Cross).visibility = View.INVISIBLE
        val read_text = dialog.findViewById<AppCompatTextView>(R.id.read_text)
        val ok = dialog.findViewById<AppCompatButton>(R.id.btn_read_more)
        read_text.text =
            "Uh-Oh :It seems you have 0 validity left in your account. Please do monthly recharge"
        ok.text = "Okay"

        // Opens Recharge without finishing the current activity, then dismisses the dialog.
        ok.setOnClickListener {
                startActivity(Intent(mContext, Recharge::class.java))
                dialog.dismiss()
        }
    }

    override fun adapterOnclick(
        itemData: Any,
        pos: Int,
        view: Any,
        op: String,
        date: Any
    ) {
        // Acts only when the item is a Topuprecharge, the view is a View and op equals
        // Constants.RECHARGE; every other click is ignored.
        if (itemData is RechargeDetailsDescRes.Body.Topuprecharge && view is View && op.equals(
                Constants.RECHARGE
            )
        ) {
            // Price, validity and liters are passed as strings via toString; deviceCode comes from
            // the session created in onAttach.
            val intent = Intent(mContext, PrimePayment::class.java)
            intent.putExtra("topup", itemData.price.toString())
            intent.putExtra("rechargeid", itemData.rechargeId)
            intent.putExtra("deviceCode", session!!.machineID)
            intent.putExtra("source", "TopUp")
            intent.putExtra("validity", itemData.validity.toString())
            intent.putExtra("litres", itemData.liters.toString())
            intent.putExtra("planName", itemData.planName)
            startActivity(intent)
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(
            topUpList: ArrayList<RechargeDetailsDescRes.Body.Topuprecharge>,
            diffInDays: Long
        ) =
            TopUpFragment().apply {
                // Callers should use newInstance so that onCreate finds the list and the day count
                // under the same keys.
                val bundle = Bundle()
                bundle.putParcelableArrayList(Constants.OBJECT, topUpList)
                bundle.putLong("validity", diffInDays)
                arguments = bundle
            }
    }
}
