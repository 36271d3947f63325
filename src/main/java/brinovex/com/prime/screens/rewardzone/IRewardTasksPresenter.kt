/*
 * Contract for requesting the reward tasks list for a given pid.
 */
package brinovex.com.prime.screens.rewardzone

interface IRewardTasksPresenter {

    fun getRewardTasksList(pid:String)
}
