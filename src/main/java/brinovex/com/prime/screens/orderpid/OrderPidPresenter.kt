/*
 * Loads the city list for the order screen and reports the result to an IOrderView. getCities
 * checks connectivity first and then hands the Retrofit call to ApiResponsePresenter, with this
 * object as its response listener. Results come back in the two callbacks, tagged with the request
 * type. Successful city bodies go to showCities; everything else goes to showMsg.
 */
package brinovex.com.prime.screens.orderpid

import java.net.UnknownHostException

import retrofit2.Call
import retrofit2.Response

import brinovex.com.prime.R
import brinovex.com.prime.apipresenter.ApiResponsePresenter
import brinovex.com.prime.interfaces.IResponseInterface
import brinovex.com.prime.models.CitiesRes
import brinovex.com.prime.network.ApiRequestTypes
import brinovex.com.prime.receivers.ConnectivityReceiver
import brinovex.com.prime.utils.AppController

class OrderPidPresenter(view: IOrderView) : IOrderPresenter, IResponseInterface {
    var view : IOrderView =view

    private val iRequest =
        ApiResponsePresenter(this)



    override fun getCities() {
        // When offline, no request is made and the view gets the localized no-internet string at
        // once.
        if (ConnectivityReceiver.isConnected()) {
            iRequest.callApi(
                AppController.service.getCities() ,
                ApiRequestTypes.CITIES
            )
        } else {
            view.showMsg(
                AppController.context!!.getString(R.string.error_no_internet
                )
            )
        }
    }


    override fun <T : Any?> onResponseSuccess(
        call: Call<T>,
        response: Response<T>,
        retype: String
    ) {
        // Non-2xx responses go to showMsg, which shows the error state with its retry.
        if (response.isSuccessful) {
            // Only the CITIES tag is handled; a successful response with any other tag is dropped
            // without notifying the view.
            when (retype) {

                ApiRequestTypes.CITIES -> {
                    view.showCities(response.body() as CitiesRes)
                }



            }
        } else {
            view.showMsg(response.errorBody()?.string())
        }
    }

    override fun <T : Any?> onResponseFailure(
        call: Call<T>,
        responseError: Throwable
        , retype: String
    ) {
       // A host-lookup failure while the receiver still reports a connection gets a fixed
       // no-internet text. Any other failure passes on the exception message, which may be null.
       if (responseError is UnknownHostException && ConnectivityReceiver.isConnected()) {
            view.showMsg(
                "No internet connection. Please check your internet settings."
            )
        }else{
           view.showMsg(responseError.message)
       }


    }
}
