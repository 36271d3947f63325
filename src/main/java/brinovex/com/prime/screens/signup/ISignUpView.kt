/*
 * Callbacks used to report a sign-up result or a message back to the screen.
 */
package brinovex.com.prime.screens.signup

import brinovex.com.prime.models.SignUpRes

interface ISignUpView {
    fun showMsg(msg: String?)
    fun showSignUpRes(signUpRes: SignUpRes)
}
