/*
 * Callbacks a presenter uses to hand a recharge list, an invoice result or an error message to the
 * screen.
 */
package brinovex.com.prime.screens.myrecharges

import brinovex.com.prime.models.MyRechargesRes
import brinovex.com.prime.models.UpdateKycRes

interface IMyRechargeView {
    fun showMsg(string: String?)
    fun showMyRechargesList(myRechargesRes: MyRechargesRes)
    fun showInvoice(res: UpdateKycRes)
}
