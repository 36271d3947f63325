/*
 * Callbacks a plan-details screen implements to receive plan results or text messages.
 */
package brinovex.com.prime.screens.plandetails

import java.text.ParseException

import brinovex.com.prime.models.CustomerAppMyPlansRes

interface IPlanDetailsView {
    fun showMsg(string: String?)
    @Throws(ParseException::class)
    fun showCustomerAppMyPlansRes(res: CustomerAppMyPlansRes)
}
