/*
 * Callbacks the presenter uses to deliver the loaded plans or error text.
 */
package brinovex.com.prime.screens.donatewatertopup

import brinovex.com.prime.models.RechargeDetailsDescRes

interface IDonateTopUpPlansView {
    fun showTopUpPlansList(rechargeDetailsRes: RechargeDetailsDescRes)
    fun showMsg(string: String?)
}
