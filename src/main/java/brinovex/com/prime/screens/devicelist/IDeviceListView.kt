/*
 * Callbacks through which the presenter hands results or errors to the screen.
 */
package brinovex.com.prime.screens.devicelist

import brinovex.com.prime.models.DeviceListRes

interface IDeviceListView {

    fun showMsg(string: String?)
    fun showDevicesList(deviceListRes: DeviceListRes)
}
