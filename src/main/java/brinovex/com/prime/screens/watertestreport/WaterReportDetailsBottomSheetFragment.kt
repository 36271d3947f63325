/*
 * Shows one water test parameter in a bottom sheet. The sheet shows the parameter's title, its
 * measured value with unit, a range image chosen by the parameter name, and a list of its
 * questions and answers. The caller creates the fragment, stores the parameter with newInstance
 * before showing it, and may register a dismiss listener. onViewCreated then reads the parameter
 * back from the fragment arguments each time it is used. The layout is inflated in onCreateView
 * and the dialog window's background is made transparent. After the base class handles a
 * dismissal, the listener is told about it.
 */
package brinovex.com.prime.screens.watertestreport

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import brinovex.com.prime.R
import brinovex.com.prime.interfaces.IAdapterClickListener
import brinovex.com.prime.models.input.CustomerWaterTestReportRes.Body
import brinovex.com.prime.screens.base.adapter.BaseRecAdapter
import java.util.Locale

class WaterReportDetailsBottomSheetFragment : BottomSheetDialogFragment(),
    IAdapterClickListener {
    /**
     * Set in onViewCreated. Because it is lateinit, reading it earlier throws.
     */
    lateinit var mContext: Context
    /**
     * Holds the layout inflated in onCreateView. The rest of the class reaches the views through
     * requireView() instead.
     */
    var mView: View? = null
    /**
     * Optional. While it is null, dismissal is not reported to anyone.
     */
    private var onDismissListener: OnDismissListener? = null
    /**
     * Created in onViewCreated and filled with the parameter's question and answer list.
     */
    private var waterReportDescAdapter: BaseRecAdapter? = null
    /**
     * Read from the arguments on every access rather than cached, so it stays null until
     * newInstance has set the arguments.
     */
    private val description: Body.TestParameter? get() = arguments?.getParcelable("description")

    /**
     * Lets the host learn when this sheet closes, by any route that reaches onDismiss.
     */
    interface OnDismissListener {
        fun onDismiss(myDialogFragment: WaterReportDetailsBottomSheetFragment?)
    }

    /**
     * Must be called before the sheet closes for the host to be notified. A later call replaces
     * the earlier listener.
     */
    fun setDismissListener(dismissListener: OnDismissListener) {
        onDismissListener = dismissListener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment machinery adds the view to the container
        // itself.
        mView = inflater.inflate(R.layout.layout_water_report_bottom_sheet, container, false)
        return mView
    }

    /**
     * The base class applies this theme when it builds the dialog.
     */
    override fun getTheme(): Int {
        return R.style.BottomSheetDialogTheme
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // If the dialog has no window, the background is left as it was.
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        return dialog
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mContext = requireContext()
        // The description is set only through newInstance, in the fragment arguments, so a
        // restored sheet has it too. It must be non-null by this point.
        val title = description!!.parameter_details.title
        requireView().findViewById<AppCompatTextView>(R.id.tv_title).text = title
        // Lowercasing with Locale.ROOT keeps the result independent of the device language.
        val testResultUnit =
            description!!.parameter_details.unit.lowercase(Locale.ROOT)
        val parameter = description!!.parameter
        // For example, parameter TDS with unit PPM shows "Total TDS ppm -".
        requireView().findViewById<AppCompatTextView>(R.id.tvData).text =
            "Total $parameter $testResultUnit -"
        // The whole string is lowercased, value included. For example, output_value 120 with unit
        // PPM shows "120 ppm*".
        requireView().findViewById<AppCompatTextView>(R.id.tvDataValue).text =
            "${description!!.output_value} ${description!!.parameter_details.unit}*".lowercase(
                Locale.ROOT
            )
        // Matching is exact and case-sensitive. Any other parameter name leaves the image as the
        // layout set it.
        when (parameter) {
            "Alkalinity" -> {
                requireView().findViewById<AppCompatImageView>(R.id.iv_range_image)
                    .setImageResource(R.drawable.alkalinity)
            }
            "Nitrate" -> {
                requireView().findViewById<AppCompatImageView>(R.id.iv_range_image)
                    .setImageResource(R.drawable.nitrate)
            }
            "PH" -> {
                requireView().findViewById<AppCompatImageView>(R.id.iv_range_image)
                    .setImageResource(R.drawable.ph)
            }
            "TDS" -> {
                requireView().findViewById<AppCompatImageView>(R.id.iv_range_image)
                    .setImageResource(R.drawable.tds)
            }
            "Hardness" -> {
                requireView().findViewById<AppCompatImageView>(R.id.iv_range_image)
                    .setImageResource(R.drawable.hardness)
            }
            "Chlorine" -> {
                requireView().findViewById<AppCompatImageView>(R.id.iv_range_image)
                    .setImageResource(R.drawable.chlorine)
            }
        }

        requireView().findViewById<RecyclerView>(R.id.rv_water_report_desc).layoutManager =
            LinearLayoutManager(mContext)
        // The null argument and this listener are passed on to BaseRecAdapter, so taps on rows
        // reach adapterOnclick below.
        waterReportDescAdapter = BaseRecAdapter(
            mContext,
            R.layout.item_water_report_bottom_sheet,
            null,
            this
        )
        requireView().findViewById<RecyclerView>(R.id.rv_water_report_desc).adapter =
            waterReportDescAdapter
        val list = description!!.parameter_details.question_answer
        // The adapter was created just above, so this non-null assertion cannot fail.
        waterReportDescAdapter!!.addList(list)
        // Dismissing through the close button runs onDismiss, which notifies the listener.
        requireView().findViewById<AppCompatImageView>(R.id.iv_close)
            .setOnClickListener { dismiss() }
    }

    /**
     * The base dismissal runs first, and only then is the listener handed this sheet.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismissListener?.onDismiss(this)
    }

    /**
     * It creates nothing. It replaces this fragment's arguments with a new bundle holding the
     * parameter, so it must run before the fragment is shown.
     */
    fun newInstance(itemData: Body.TestParameter) {
        arguments = Bundle().apply { putParcelable("description", itemData) }
    }

    /**
     * Required by IAdapterClickListener. Taps on question rows are ignored.
     */
    override fun adapterOnclick(
        itemData: Any,
        pos: Int,
        view: Any,
        op: String,
        date: Any
    ) {
    }


}
