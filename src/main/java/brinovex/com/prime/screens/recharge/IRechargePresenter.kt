package brinovex.com.prime.screens.recharge

import java.util.HashMap

/**
 * These are the requests the Recharge screen sends to its presenter.
 */
interface IRechargePresenter {
    /*hit all the presenter calls from this*/
    fun doRecharge(purifierId:String)
    fun getBleDetails(data: HashMap<String, String>)
}
