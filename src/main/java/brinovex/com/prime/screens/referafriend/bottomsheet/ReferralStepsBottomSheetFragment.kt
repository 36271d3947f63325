/*
 * Shows a bottom-sheet dialog with five fixed referral steps in a vertical list. onCreateView
 * inflates the layout. onViewCreated then wires the close icon and calls referralSteps, which
 * builds a TimeLineAttributes object and the step list and passes both to ReferralStepsAdapter.
 * Any dismissal reaches onDismiss, which notifies the optional listener set through
 * setDismissListener.
 */
package brinovex.com.prime.screens.referafriend.bottomsheet

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import brinovex.com.prime.R
import brinovex.com.prime.models.input.Steps
import brinovex.com.prime.screens.detailticketview.Orientation
import brinovex.com.prime.screens.detailticketview.TimeLineAttributes
import brinovex.com.prime.utils.dpToPx
import brinovex.com.prime.utils.getColorCompat

class ReferralStepsBottomSheetFragment : BottomSheetDialogFragment(),View.OnClickListener {
    var mView: View? = null
    lateinit var mContext: Context
    lateinit var steps: ArrayList<Steps>
    /**
     * Only one listener is kept, so a later setDismissListener call replaces the earlier one.
     * While it is null, dismissal notifies nobody.
     */
    private var onDismissListener: OnDismissListener? = null
    fun setDismissListener(dismissListener: OnDismissListener) {
        onDismissListener = dismissListener
    }

    /**
     * Built fresh in referralSteps and shared with the adapter; it is lateinit, so reading it
     * before referralSteps runs throws.
     */
    private lateinit var mAttributes: TimeLineAttributes


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mView =
            inflater.inflate(R.layout.layout_referral_steps_bottom_sheet, container, false)
        return mView
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog: Dialog = super.onCreateDialog(savedInstanceState)
        // A transparent window background leaves only the inflated layout's own background visible
        // around the sheet.
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        return dialog
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This must be set before referralSteps, which reads mContext for the layout manager and
        // the adapter; reading a lateinit earlier would throw.
        mContext = requireContext()
        requireView().findViewById<AppCompatImageView>(R.id.iv_close).setOnClickListener(this)
        referralSteps()
    }

    private fun referralSteps() {
        // The TimeLineAttributes values are positional, so their order must match its constructor;
        // 15 dp goes through dpToPx and toFloat to become the first argument.
        val leftRightDotRadius = 15f.dpToPx().toFloat()
        val defaultColor = getColorCompat(R.color.appColorBlue)

        mAttributes = TimeLineAttributes(
            leftRightDotRadius,
            defaultColor,
            false,
            0f.dpToPx(),
            0f.dpToPx(),
            0f.dpToPx(),
            0f.dpToPx(),
            0f.dpToPx(),
            0.5f.dpToPx(),
            getColorCompat(R.color.appReferTextColor),
            getColorCompat(R.color.appReferTextColor),
            0,
            0f.dpToPx(),
            2f.dpToPx()
        )
        // Set after construction on the same object that the adapter receives.
        mAttributes.orientation = Orientation.VERTICAL
        requireView().findViewById<RecyclerView>(R.id.rv_steps).layoutManager =
            LinearLayoutManager(mContext)
        requireView().findViewById<RecyclerView>(R.id.rv_steps).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.rv_steps).isFocusable = false
        // A new list is made on each call, so recreating the view does not append the five steps a
        // second time.
        steps = ArrayList()
        steps.add(Steps("Step 1", "Share your unique referral code/link with your contacts"))
        steps.add(Steps("Step 2", "They submit the details and confirm the order"))
        steps.add(Steps("Step 3", "We credit the referral reward to your Aquavista Wallet once the installation and 7-day trial period is complete"))
        steps.add(Steps("Step 4", "Redeem the amount from your wallet to your bank account. The wallet amount expires in 90 days, if not transferred to your bank account."))
        steps.add(Steps("Step 5", "Refer more. Earn more!"))
        requireView().findViewById<RecyclerView>(R.id.rv_steps).adapter =
            ReferralStepsAdapter(mContext, steps, mAttributes)
    }



    interface OnDismissListener {
        fun onDismiss(myDialogFragment: ReferralStepsBottomSheetFragment)
    }

    /**
     * The parent's dismiss handling runs before the listener is told; the listener gets this
     * fragment, not the DialogInterface.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismissListener?.onDismiss(this)
    }

    override fun onClick(v: View) {
        // Only the close icon is registered in onViewCreated, so any other id falls through
        // without effect.
        when (v.id) {

            R.id.iv_close -> {
                dismiss()
            }

        }
    }

    override fun getTheme(): Int {
       return R.style.BottomSheetDialogTheme
    }


}
