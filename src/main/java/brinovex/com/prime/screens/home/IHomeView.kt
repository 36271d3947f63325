/*
 * Lists the callbacks the home presenter uses to deliver results: one typed method per request
 * kind, plus showMsg for errors and connectivity messages. Three methods declare ParseException,
 * so Java callers must handle it; Kotlin callers such as HomePresenter need not.
 */
package brinovex.com.prime.screens.home

import java.text.ParseException

import brinovex.com.prime.models.BIDStatusRes
import brinovex.com.prime.models.BleDetailsRes
import brinovex.com.prime.models.CommonResStructure
import brinovex.com.prime.models.CustomerDetailsRes
import brinovex.com.prime.models.PIDDetailRes
import brinovex.com.prime.models.SyncCommandsRes
import brinovex.com.prime.models.UpdateOrderRes

interface IHomeView {
    @Throws(ParseException::class)
    fun showBleDetailsRes(res: BleDetailsRes)
    fun showBidStatus(res: BIDStatusRes)
    /**
     * Takes the same BIDStatusRes model as showBidStatus, but it receives the update-data-check
     * reply.
     */
    fun showUpdatedDataCheckRes(res: BIDStatusRes)
    fun showGeneralServiceDue(res: UpdateOrderRes)
    @Throws(ParseException::class)
    fun showPidDetails(res: PIDDetailRes)
    @Throws(ParseException::class)
    fun showLastSyncDate(res: CommonResStructure)
    fun showBleCmdDetailsRes(res: SyncCommandsRes)
    fun showMsg(string: String?)
    fun showPetBenefitsRes(res: CommonResStructure)
    fun showCustomerDetails(res: CustomerDetailsRes)
}
