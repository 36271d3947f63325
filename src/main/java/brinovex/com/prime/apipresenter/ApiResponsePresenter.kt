/*
 * Starts a Retrofit call asynchronously and hands its outcome, tagged with the caller's reqType,
 * to the IResponseInterface given at construction. Any HTTP response, error codes included, goes
 * to onResponseSuccess; network or conversion errors go to onResponseFailure.
 */
package brinovex.com.prime.apipresenter

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import brinovex.com.prime.interfaces.IRequestInterface
import brinovex.com.prime.interfaces.IResponseInterface

class ApiResponsePresenter(private val iResponseInterface: IResponseInterface) : IRequestInterface {
    override fun <T> callApi(call: Call<T>, reqType: String) {
        call.enqueue(object : Callback<T> {
            override fun onResponse(call: Call<T>, response: Response<T>) {
                iResponseInterface.onResponseSuccess(call, response, reqType)
            }
            override fun onFailure(call: Call<T>, t: Throwable) {
                iResponseInterface.onResponseFailure(call, t, reqType)
            }
        })
    }
}
