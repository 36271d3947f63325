/*
 * Receives the dashboard presenter's results. Each show method gets the parsed response body for
 * one request type, and showMsg carries the no-internet text, server error bodies and failure
 * messages. One method is called for each completed request.
 */
package brinovex.com.prime.screens.dashboard

import java.text.ParseException

import brinovex.com.prime.models.BIDStatusRes
import brinovex.com.prime.models.BleDetailsRes
import brinovex.com.prime.models.CommonResStructure
import brinovex.com.prime.models.CustomerAppAlertRes
import brinovex.com.prime.models.CustomerAppMyPlansRes
import brinovex.com.prime.models.CustomerDetailsRes
import brinovex.com.prime.models.CustomerHomeBannerRes
import brinovex.com.prime.models.PurifierHealthRes
import brinovex.com.prime.models.input.CustomerWaterTestReportRes

interface IDashBoardView {
    fun showBleDetailsRes(response: BleDetailsRes)
    fun showBidStatus(bidStatusRs: BIDStatusRes)
    fun showCustomerDetails(customerAppDetailsRes: CustomerDetailsRes)
    fun showCustomerAppAlert(customerAppAlertRes: CustomerAppAlertRes)
    fun showCustomerAppBanner(customerAppPlansRes: CustomerHomeBannerRes)
    fun showCustomerAppMyPlansRes(customerAppMyPlansRes: CustomerAppMyPlansRes)
    fun showMsg(message: String?)
    /**
     * Declared to throw ParseException so that Java callers must handle it; the presenter calls it
     * without catching.
     */
    @Throws(ParseException::class)
    fun showWaterTestReportRes(response: CustomerWaterTestReportRes)
    fun showPurifierHealthRes(response: PurifierHealthRes)
    fun showUpdatedDataCheckRes(response: BIDStatusRes)
    fun referralCode(response: CommonResStructure)
}
