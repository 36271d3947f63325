/*
 * Callbacks for the presenter's results: the KYC reply, the user details reply, and a message for
 * errors or no connection.
 */
package brinovex.com.prime.screens.kyc

import brinovex.com.prime.models.KycResPayload
import brinovex.com.prime.models.LoginDetailsRes

interface IKYCView {
    fun showKycRes(res: KycResPayload)
    fun showMsg(string: String?)
    fun showLoginDetailsRes(loginDetailsRes: LoginDetailsRes)
}
