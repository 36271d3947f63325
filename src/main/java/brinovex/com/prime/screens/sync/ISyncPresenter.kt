/*
 * Declares the three sync requests a presenter makes: fetching a device's BLE commands, and
 * uploading command and purifier sync data.
 */
package brinovex.com.prime.screens.sync

import brinovex.com.prime.models.input.SyncCommandIP
import brinovex.com.prime.models.input.SyncDataIP

interface ISyncPresenter {
    fun getBleCmdDetails(deviceCode: String, onlyPending: Boolean)
    fun updateSyncCommands(data: SyncCommandIP)
    fun updateSyncPurifierData(data: SyncDataIP)
}
