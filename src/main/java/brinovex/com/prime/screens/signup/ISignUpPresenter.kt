/*
 * Lets the sign-up screen hand the collected details on for sending.
 */
package brinovex.com.prime.screens.signup

import brinovex.com.prime.models.input.SignUpIp

interface ISignUpPresenter {
    fun signUp(signUpIp: SignUpIp)
}
