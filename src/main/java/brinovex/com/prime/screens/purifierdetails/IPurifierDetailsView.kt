/*
 * Callbacks through which the presenter delivers a message or one of four parsed responses.
 * showWaterTestReportRes declares ParseException for Java callers. Kotlin callers do not have to
 * catch it.
 */
package brinovex.com.prime.screens.purifierdetails

import java.text.ParseException

import brinovex.com.prime.models.BIDStatusRes
import brinovex.com.prime.models.CustomerAppMyPlansRes
import brinovex.com.prime.models.input.CustomerWaterTestReportRes

interface IPurifierDetailsView {
    fun showMsg(string: String)
    fun showPidDetails(res: CustomerAppMyPlansRes)
    fun showBidStatus(res: BIDStatusRes)
    @Throws(ParseException::class)
    fun showWaterTestReportRes(res: CustomerWaterTestReportRes)
    fun showUpdatedDataCheckRes(res: BIDStatusRes)
}
