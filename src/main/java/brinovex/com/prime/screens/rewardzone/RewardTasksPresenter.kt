/*
 * Fetches the reward task list for a machine id through ApiResponsePresenter and passes each
 * outcome to IRewardTasksView: the parsed RewardsRes on success, a message string otherwise.
 */
package brinovex.com.prime.screens.rewardzone

import java.net.UnknownHostException

import retrofit2.Call
import retrofit2.Response

import brinovex.com.prime.R
import brinovex.com.prime.apipresenter.ApiResponsePresenter
import brinovex.com.prime.interfaces.IResponseInterface
import brinovex.com.prime.models.RewardsRes
import brinovex.com.prime.network.ApiRequestTypes
import brinovex.com.prime.receivers.ConnectivityReceiver
import brinovex.com.prime.utils.AppController

class RewardTasksPresenter(view: IRewardTasksView) : IRewardTasksPresenter, IResponseInterface {
    var view: IRewardTasksView = view
    private var iRequest: ApiResponsePresenter = ApiResponsePresenter(this)


    override fun getRewardTasksList(pid: String) {
        // Without a connection no request is sent, and the view shows the localized no-internet
        // text instead.
        if (ConnectivityReceiver.isConnected()) {
            iRequest.callApi(
                AppController.service.getRewardTasks(pid), ApiRequestTypes.REWARD_TASKS
            )

        } else {
            view.showMsg(AppController.context.getString(R.string.error_no_internet))
        }
    }


    override fun <T> onResponseSuccess(call: Call<T>, response: Response<T>, retype: String) {
        if (response.isSuccessful && response.body() != null) {
            // The body is shown only for the REWARD_TASKS request type; a successful reply with
            // any other retype is dropped.
            if (retype == ApiRequestTypes.REWARD_TASKS) {
                view.showRewardTasks(response.body() as RewardsRes)

            }


        } else {
            // A non-2xx reply, or a success with no body, shows only the HTTP status code as text,
            // for example "500".
            view.showMsg(response.code().toString())
        }
    }


    override fun <T> onResponseFailure(
        call: Call<T>,
        responseError: Throwable,
        retype: String
    ) {
        // An UnknownHostException while the receiver still reports a connection becomes a
        // no-internet message; other failures show the exception text.
        if (responseError is UnknownHostException && ConnectivityReceiver.isConnected()) {
            view.showMsg("No internet connection. Please check your internet settings.")
        } else {
            view.showMsg(responseError.message)
        }

    }


}
