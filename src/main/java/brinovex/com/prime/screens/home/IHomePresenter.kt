/*
 * Declares the home-screen requests that HomePresenter carries out. Each method starts one network
 * call, and its result comes back later through IHomeView, not as a return value.
 */
package brinovex.com.prime.screens.home

import java.util.HashMap

import brinovex.com.prime.models.input.BIDStatusIp
import brinovex.com.prime.models.input.SyncDataIP
import brinovex.com.prime.models.input.UpdateDataCheckIP

interface IHomePresenter {
    fun getBleDetails(data: HashMap<String, String>)
    fun updateSyncPurifierData(data: SyncDataIP)
    fun getBidStatus(bidStatusIp: BIDStatusIp)
    fun getUpdatedDataCheck(updateDataCheckIP: UpdateDataCheckIP)
    fun getGeneralServiceDue(deviceCode: String)
    fun getPidDetails(deviceCode: String)
    fun getLastSyncDate(deviceCode: String)
    /**
     * When onlyPending is true, it is passed to the service as a filter on the commands returned.
     */
    fun getBleCmdDetails(deviceCode: String, onlyPending: Boolean)
    fun getPetBenefits(phoneNumber: String)
    fun getCustomerDetails(userId: String)
}
