/*
 * Callbacks a payment screen implements so its presenter can hand back each reply: order ids,
 * order updates, BID status, EaseBuzz initiation and purifier plan details, with showMsg for plain
 * messages.
 */
package brinovex.com.prime.screens.payment

import brinovex.com.prime.models.BIDStatusRes
import brinovex.com.prime.models.CustomerAppMyPlansRes
import brinovex.com.prime.models.EaseBuzzInitiatePaymentRes
import brinovex.com.prime.models.GetOrderIdRes
import brinovex.com.prime.models.UpdateOrderRes

interface IPaymentView {
    fun showRPOrderIdRes(res: GetOrderIdRes)
    fun showUpdateRPRes(res: UpdateOrderRes)
    fun showBidStatus(res: BIDStatusRes)
    fun showEaseBuzzPaymentRes(res: EaseBuzzInitiatePaymentRes)
    fun showPurifierDetailsRes(res: CustomerAppMyPlansRes)
    fun showMsg(msg: String?)
}
