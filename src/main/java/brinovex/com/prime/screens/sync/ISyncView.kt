/*
 * Receives the sync presenter's results: the command list, the two update responses, and plain
 * messages for errors or missing connectivity.
 */
package brinovex.com.prime.screens.sync

import brinovex.com.prime.models.SyncCommandsRes
import brinovex.com.prime.models.input.SyncCommandsUpdatedRes

interface ISyncView {
    fun showBleCmdDetailsRes(res: SyncCommandsRes?)
    fun showMsg(message: String?)
    fun showUpdatedSyncCommandsRes(res: SyncCommandsUpdatedRes?)
    fun showUpdatedSyncDataRes(res: SyncCommandsUpdatedRes?)
}
