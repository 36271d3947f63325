/*
 * Contract for running a Retrofit call tagged with a request type.
 */
package brinovex.com.prime.interfaces

import retrofit2.Call

interface IRequestInterface {
    fun <T> callApi(call: Call<T>, reqType: String)
}
