package brinovex.com.prime.screens.support

import brinovex.com.prime.models.BookIssueRes
import brinovex.com.prime.models.CommonResStructure
import brinovex.com.prime.models.ServiceContactsRes

/**
 * Every callback resets the multi-state view to its content state before it acts on the response.
 */
interface ISupportView {

    fun showMsg(string: String?)
    fun showServiceContactsRes(res: ServiceContactsRes)
    fun showRefreshTokenRes(res: CommonResStructure)
    fun showTokenRes()
    fun showPermission(res: BookIssueRes)
    fun showPopUp(res: BookIssueRes)
    fun showRefTokenRes()
}
