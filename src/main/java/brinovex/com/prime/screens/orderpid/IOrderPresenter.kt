/*
 * Presenter contract for the order screen: a single city-list request.
 */
package brinovex.com.prime.screens.orderpid

interface IOrderPresenter {
    fun getCities()


}
