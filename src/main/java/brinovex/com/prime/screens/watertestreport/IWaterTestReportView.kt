/*
 * Receives a loaded water test report, or a text message, back from the presenter.
 */
package brinovex.com.prime.screens.watertestreport

import brinovex.com.prime.models.input.CustomerWaterTestReportRes
import java.text.ParseException

interface IWaterTestReportView {
    @Throws(ParseException::class)
    fun showWaterTestReportRes(res: CustomerWaterTestReportRes)
    fun showMsg(string: String)
}
