// Stand-in for the OtpTextView library's OtpTextView (not served by the registries here): only
// the members this app calls. A FrameLayout holding one EditText (its only child) for a 4-digit
// code; showError turns it red and resetState back.
package `in`.aabhasjindal.otptextview

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout

class OtpTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private val input = EditText(context)
    private val normalTextColors: ColorStateList = input.textColors
    private var otpListener: OTPListener? = null

    /** The digits typed so far. */
    val otp: String?
        get() = input.text?.toString()

    init {
        input.inputType = InputType.TYPE_CLASS_NUMBER
        // The length is fixed at 4 and attrs are never read, unlike OtpTextView, which takes its
        // digit count from a layout attribute and shows one box per digit instead of a single
        // plain field.
        input.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(OTP_LENGTH))
        input.gravity = Gravity.CENTER
        input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                val typed = s?.toString() ?: ""
                otpListener?.onInteractionListener()
                if (typed.length == OTP_LENGTH) {
                    otpListener?.onOTPComplete(typed)
                }
            }
        })
        addView(
            input,
            FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        )
    }

    fun setOtpListener(listener: OTPListener?) {
        otpListener = listener
    }

    fun showError() {
        input.setTextColor(Color.RED)
        input.backgroundTintList = ColorStateList.valueOf(Color.RED)
    }

    fun resetState() {
        input.setTextColor(normalTextColors)
        input.backgroundTintList = null
    }

    companion object {
        private const val OTP_LENGTH = 4
    }
}
