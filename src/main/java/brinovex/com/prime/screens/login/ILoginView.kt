/*
 * Callbacks through which the login presenter returns an OTP result or a message.
 */
package brinovex.com.prime.screens.login

import brinovex.com.prime.models.SignUpRes

interface ILoginView {
    fun showSendOtpRes(res: SignUpRes)
    fun showMsg(string: String?)
}
