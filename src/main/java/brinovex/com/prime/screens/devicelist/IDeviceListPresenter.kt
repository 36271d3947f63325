/*
 * Contract the activity uses to request a customer's device list.
 */
package brinovex.com.prime.screens.devicelist

interface IDeviceListPresenter {
    fun deviceLIst(hashMap: HashMap<String,String> )
}
