/*
 * Lists the mandatory recharge plans handed to it in its arguments, and opens the payment screen
 * when a plan's recharge action is tapped. newInstance packs the plans into a Bundle under
 * Constants.OBJECT, and onCreate unpacks them. onActivityCreated then gives the plans to a
 * BaseRecAdapter that uses this fragment as its click listener. The fragment lifecycle runs
 * onAttach before onCreate, which matters because onCreate reads mContext for event tracking. When
 * the list is empty, the recycler view is hidden and a customer support message is shown instead.
 */
package brinovex.com.prime.screens.recharge.fragments

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager

import kotlinx.android.synthetic.main.fragment_mandatory.*

import brinovex.com.prime.R
import brinovex.com.prime.common.Constants
import brinovex.com.prime.eventTracking.EventTracker
import brinovex.com.prime.interfaces.IAdapterClickListener
import brinovex.com.prime.models.RechargeDetailsDescRes
import brinovex.com.prime.screens.SessionManager
import brinovex.com.prime.screens.base.adapter.BaseRecAdapter
import brinovex.com.prime.screens.payment.PrimePayment

/**
 * A simple [Fragment] subclass.
 * Use the [MandatoryFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class MandatoryFragment : Fragment(), IAdapterClickListener {

    private var session: SessionManager? = null
    /**
     * Filled from the arguments in onCreate and given to the adapter in onActivityCreated.
     */
    private var mandatoryRecharges: ArrayList<RechargeDetailsDescRes.Body.Mandatoryrecharge>? = null
    /**
     * Set in onAttach; because it is lateinit, reading it before onAttach throws.
     */
    lateinit var mContext: Context
    lateinit var mActivity: FragmentActivity
    private var eventTracker: EventTracker? = null

    lateinit var adapterRecharge: BaseRecAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            mandatoryRecharges = it.getParcelableArrayList(Constants.OBJECT)
        }
        // The tracker is initialized with the application context before the shared instance is
        // fetched, and the event is recorded every time the fragment is created.
        EventTracker.initialize(mContext.applicationContext)
        eventTracker = EventTracker.instance
        eventTracker?.trackEvent("a_recharge_tab_clicked")
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_mandatory, container, false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mActivity = requireActivity()
        mContext = requireContext()
        session = SessionManager(mContext)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        rv_recharge.layoutManager = LinearLayoutManager(context)
        adapterRecharge = BaseRecAdapter(mContext, R.layout.item_recharges, adapterClickListener = this)
        rv_recharge.adapter = adapterRecharge
        // Throws if the arguments held no list under Constants.OBJECT; an empty list is still
        // passed to the adapter.
        adapterRecharge.addList(mandatoryRecharges!!)

        // This only changes which widget is visible; for example, zero plans shows tv_plans and
        // hides rv_recharge.
        if (mandatoryRecharges.isNullOrEmpty()) {
            tv_plans.visibility = View.VISIBLE
            tv_plans.text = "Please contact\ncustomer support!"
            rv_recharge.visibility = android.view.View.GONE
        }
    }

    companion object {

        /**
         * The list is stored in the fragment's arguments rather than a field, so it is restored
         * when the system recreates the fragment.
         */
        @JvmStatic
        fun newInstance(mandatoryRecharges: ArrayList<RechargeDetailsDescRes.Body.Mandatoryrecharge>): MandatoryFragment {
            val out = Bundle()
            out.putParcelableArrayList(Constants.OBJECT, mandatoryRecharges)
            val fragment = MandatoryFragment()
            fragment.arguments = out

            return fragment
        }
    }

    /**
     * Acts only when the item is a Mandatoryrecharge, the view argument is an Android View and op
     * equals Constants.RECHARGE; every other combination does nothing.
     */
    override fun adapterOnclick(itemData: Any, pos: Int, view: Any, op: String, date: Any) {

        if(itemData is RechargeDetailsDescRes.Body.Mandatoryrecharge){
            if(view is View){
                if(op == Constants.RECHARGE){
                    // The plan details travel as string extras under plain string keys, so any
                    // reader must use exactly these names. Price, validity and liters are
                    // converted with toString, and the device code comes from the session created
                    // in onAttach.
                    val intent = Intent(mContext, PrimePayment::class.java)
                    intent.putExtra("topup", itemData.price.toString())
                    intent.putExtra("rechargeid", itemData.rechargeId)
                    intent.putExtra("deviceCode", session!!.machineID)
                    intent.putExtra("source", "Recharge")
                    intent.putExtra("validity", itemData.validity.toString())
                    intent.putExtra("litres",itemData.liters.toString())
                    intent.putExtra("planName",itemData.planName)
                    startActivity(intent)
                }
            }
        }
    }
}
