/*
 * Callbacks through which the presenter gives the screen donation results, messages and device
 * details.
 */
package brinovex.com.prime.screens.donatelitres

import brinovex.com.prime.models.PIDDetailRes
import brinovex.com.prime.models.input.SyncCommandsUpdatedRes

interface IDonateLitresView {
    fun showDonatedLitresRes(res: SyncCommandsUpdatedRes)
    fun showMsg(msg: String)
    fun showPidDetails(res: PIDDetailRes)
}
