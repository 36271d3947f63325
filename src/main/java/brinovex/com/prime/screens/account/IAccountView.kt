/*
 * Declares the callbacks through which the presenter delivers KYC results, update results and
 * nullable messages.
 */
package brinovex.com.prime.screens.account

import brinovex.com.prime.models.KYCRes
import brinovex.com.prime.models.UpdateKycRes

interface IAccountView {

    fun showKycDetailsRes(kycRes: KYCRes)
    fun showMsg(msg:String?)
    fun updateKycRes(updateKycRes: UpdateKycRes)
}
