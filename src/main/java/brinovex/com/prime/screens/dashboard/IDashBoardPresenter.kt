/*
 * Lists the dashboard's request actions. Each call starts one backend request whose outcome is
 * delivered later to IDashBoardView rather than returned.
 */
package brinovex.com.prime.screens.dashboard

import brinovex.com.prime.models.input.BIDStatusIp
import brinovex.com.prime.models.input.UpdateDataCheckIP

interface IDashBoardPresenter {
    fun getBleDetails(data: HashMap<String, String>)
    fun getBidStatus(bidStatusIp: BIDStatusIp)
    fun getCustomerDetails(userId: String)
    fun getCustomerAppAlert(deviceCode: String)
    fun getCustomerAppBanner()
    fun getCustomerPlanDetails(deviceCode: String)
    fun getWaterTestReport(deviceCode: String)
    fun getPurifierHealth(deviceCode: String)
    fun getUpdatedDataCheck(updateDataCheckIP: UpdateDataCheckIP)
    fun getReferralCode(phno: String)
}
