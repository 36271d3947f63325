/*
 * Login presenter contract: request an OTP for a phone number.
 */
package brinovex.com.prime.screens.login

interface ILoginPresenter {
    fun sendOTP(phno:String)
}
