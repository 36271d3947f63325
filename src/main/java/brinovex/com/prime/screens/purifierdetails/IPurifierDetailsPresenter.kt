/*
 * Four requests the purifier details screen can start. Two are keyed by a device code, and two
 * take an input model each.
 */
package brinovex.com.prime.screens.purifierdetails

import brinovex.com.prime.models.input.BIDStatusIp
import brinovex.com.prime.models.input.UpdateDataCheckIP

interface IPurifierDetailsPresenter {
    fun getPidDetails(deviceCode: String)
    fun getWaterTestReport(deviceCode: String)
    fun getBidStatus(bidStatusIp: BIDStatusIp)
    fun getUpdatedDataCheck(updateDataCheckIP: UpdateDataCheckIP)

}
