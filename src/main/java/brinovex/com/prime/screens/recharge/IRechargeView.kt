/*
 * Callbacks the recharge presenter uses to return an error message, the recharge plans, or device
 * details.
 */
package brinovex.com.prime.screens.recharge

import brinovex.com.prime.models.BleDetailsRes
import brinovex.com.prime.models.RechargeDetailsDescRes

interface IRechargeView {
    fun showMsg(string: String?)
    fun showRechargesList(rechargeDetailsRes: RechargeDetailsDescRes)
    fun showBleDetailsRes(res: BleDetailsRes)
}
