// Stand-in for the OtpTextView library's OTPListener (not served by the registries here): only
// the callbacks this app overrides.
package `in`.aabhasjindal.otptextview

interface OTPListener {

    /** Called on every change of the typed text. */
    fun onInteractionListener()

    /** Called when all digits are typed, after onInteractionListener. */
    fun onOTPComplete(otp: String)
}
