/*
 * Contract for showing loaded reward tasks, or a message, which may be null.
 */
package brinovex.com.prime.screens.rewardzone

import brinovex.com.prime.models.RewardsRes

interface IRewardTasksView {

    fun showRewardTasks(res: RewardsRes)

    fun showMsg(string: String?)
}
