/*
 * Shows referral campaign details in a bottom sheet with a transparent window and
 * BottomSheetDialogTheme. The caller passes data through newInstance and then shows the sheet.
 * onViewCreated loads the banner image and fills a BaseRecAdapter list with the banner's
 * more-detail entries. The close icon dismisses the sheet, and on any dismissal the listener from
 * setDismissListener is told.
 */
package brinovex.com.prime.screens.referafriend.bottomsheet

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.gson.Gson
import kotlinx.android.synthetic.main.layout_refer_campaign_bottom_sheet.*
import brinovex.com.prime.R
import brinovex.com.prime.interfaces.IAdapterClickListener
import brinovex.com.prime.models.ReferralCampaignBannerRes
import brinovex.com.prime.screens.base.adapter.BaseRecAdapter
import brinovex.com.prime.utils.CommonUtils

/**
 * Bottom sheet that shows the campaign banner image and its list of more-detail entries.
 * newInstance must be called before the sheet is shown; it keeps res in the arguments too, so a
 * sheet the system recreates reads it back from there.
 */
class ReferralCampaignDetailsBottomSheetFragment : BottomSheetDialogFragment(), View.OnClickListener,
    IAdapterClickListener {
    /**
     * Optional; while it is null, a dismissal notifies no one.
     */
    private var onDismissListener: OnDismissListener? = null
    fun setDismissListener(dismissListener: OnDismissListener) {
        onDismissListener = dismissListener
    }

    /**
     * Assigned in onViewCreated, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mContext: Context
    var mView: View? = null
    private var referralCampaignDescAdapter: BaseRecAdapter? = null
    /**
     * Set directly by newInstance, or rebuilt from the JSON argument in onViewCreated when the
     * field is empty.
     */
    private var res: ReferralCampaignBannerRes? = null



    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        mView = inflater.inflate(R.layout.layout_refer_campaign_bottom_sheet, container, false);
        return mView
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Clearing the window background leaves only the inflated layout to draw the sheet's
        // background.
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent);
        return dialog
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.mContext = requireContext()
        iv_close.setOnClickListener(this)
        // A recreated fragment has res only in the arguments that newInstance set.
        res = res ?: Gson().fromJson(requireArguments().getString("res"), ReferralCampaignBannerRes::class.java)
        // If the arguments lack "res", fromJson receives null and returns null, and the !! here
        // throws. With no arguments at all, requireArguments throws first.
        CommonUtils.setChoiceImage(mContext, iv_refer_campaign , res!!.body.banner1.backgroundImageUrl)

        rv_campaign_steps.layoutManager = LinearLayoutManager(mContext)
        // This fragment is passed as the click listener, but adapterOnclick is empty, so tapping a
        // row does nothing.
        referralCampaignDescAdapter = BaseRecAdapter(
                mContext,
                R.layout.item_refer_campaign_bottom_sheet,
                null,
                this
        )
        rv_campaign_steps.adapter = referralCampaignDescAdapter

        // A response without moreDetails throws here.
        referralCampaignDescAdapter!!.addList(res?.body?.banner1?.moreDetails!!)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // The listener is told after the superclass has handled the dismissal.
        if (onDismissListener != null) {
            onDismissListener!!.onDismiss(this)
        }
    }


    override fun onClick(v: View?) {
        // Only iv_close is registered with this listener, so v is the close icon whenever this
        // runs.
        when(v!!.id) {
            R.id.iv_close -> {
                dismiss()
            }
        }
    }


    /**
     * This sets data on an existing instance, and in its arguments. It creates nothing and returns
     * nothing.
     */
    fun newInstance(
            itemData: ReferralCampaignBannerRes,
    ) {
        this.res = itemData
        // The data is stored as Gson JSON because Bundle cannot hold the model directly; this
        // string is what a recreated sheet reads back.
        arguments = Bundle().apply { putString("res", Gson().toJson(itemData)) }
    }




    interface OnDismissListener {
        fun onDismiss(myDialogFragment: ReferralCampaignDetailsBottomSheetFragment)
    }

    override fun adapterOnclick(itemData: Any, pos: Int, view: Any, op: String, date: Any) {

    }

    /**
     * Supplies the style used for the sheet's dialog.
     */
    override fun getTheme(): Int {
        return R.style.BottomSheetDialogTheme
    }


}
