/*
 * Lets the activity request the purifier list by a type string.
 */
package brinovex.com.prime.screens.donatewaterpidList

interface IDonateWaterPidListPresenter {
    fun getDonateWaterPidList(type: String)
}
