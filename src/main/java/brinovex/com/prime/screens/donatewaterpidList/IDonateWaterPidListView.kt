/*
 * Callbacks the presenter uses to deliver the purifier list or a message to the screen.
 */
package brinovex.com.prime.screens.donatewaterpidList

import brinovex.com.prime.models.DonateWaterPidListRes

interface IDonateWaterPidListView {
    fun showMsg(string: String?)
    fun showDonateWaterPidList(data: DonateWaterPidListRes)
}
