/*
 * Declares the four network requests the support screen asks its presenter to make.
 */
package brinovex.com.prime.screens.support

interface ISupportPresenter {

    fun getRefreshedToken()
    fun getServiceContacts()
    fun getPermissionsCheck(deviceId: String, customerId: String)
    fun getNotificationPopUp(deviceId: String, customerId: String)
}
