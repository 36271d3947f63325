/*
 * Declares the requests a payment screen makes through its presenter: getting and updating an
 * order id, initiating and updating an EaseBuzz payment, checking a BID status, and loading
 * purifier details for a device code.
 */
package brinovex.com.prime.screens.payment

import brinovex.com.prime.models.input.BIDStatusIp
import brinovex.com.prime.models.input.EaseBuzzInitiatePaymentIP
import brinovex.com.prime.models.input.GetOrderIp
import brinovex.com.prime.models.input.UpdateOrderEaseBuzzIP
import brinovex.com.prime.models.input.UpdateRpOrderIp

interface IPaymentPresenter {
    fun getRPOrderId(data: GetOrderIp)
    fun updateRPOrderId(data: UpdateRpOrderIp)
    fun updateOrderEaseBuzz(updateOrderEaseBuzzIP: UpdateOrderEaseBuzzIP)
    fun initiatePaymentEaseBuzz(easeBuzzInitiatePaymentIP: EaseBuzzInitiatePaymentIP)
    fun getBidStatus(bidStatusIp: BIDStatusIp)
    fun getPurifierDetails(deviceCode: String)
}
