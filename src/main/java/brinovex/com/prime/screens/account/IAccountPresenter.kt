/*
 * Declares the KYC fetch and update requests, each taking a map of string parameters.
 */
package brinovex.com.prime.screens.account

interface IAccountPresenter {


    fun getKycDetails(hashMap: HashMap<String, String>)
    fun updateKyc(hashMap:HashMap<String,String>)
}
