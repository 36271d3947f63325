/*
 * Declares the request that loads one device's water test report.
 */
package brinovex.com.prime.screens.watertestreport

interface IWaterTestReportPresenter {
    fun getWaterTestReport(deviceCode: String)
}
