/*
 * Callbacks through which the presenter delivers the cities or a message.
 */
package brinovex.com.prime.screens.orderpid

import brinovex.com.prime.models.CitiesRes

interface  IOrderView {
    fun showCities(res:CitiesRes)

    fun showMsg(msg: String?)
}
