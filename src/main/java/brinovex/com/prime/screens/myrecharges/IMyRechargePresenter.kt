/*
 * Declares the two network actions the recharges screen asks its presenter for.
 */
package brinovex.com.prime.screens.myrecharges

interface IMyRechargePresenter {
    fun getRechargeList(hashMap: HashMap<String, String>)
    fun sendInvoice(hashMap: HashMap<String, String>)
}
