/*
 * Requests for sending a donation and loading a device's litre details.
 */
package brinovex.com.prime.screens.donatelitres

import brinovex.com.prime.models.input.DonateLitresIP

interface IDonateLitresPresenter {
    fun donateLitres(donateLitresIP: DonateLitresIP)
    fun getPidDetails(deviceCode: String)
}
