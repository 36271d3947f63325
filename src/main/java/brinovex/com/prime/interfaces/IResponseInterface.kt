package brinovex.com.prime.interfaces

import retrofit2.Call
import retrofit2.Response

/**
 * The retype value lets one listener tell which request finished.
 */
interface IResponseInterface {
    fun <T> onResponseSuccess(call: Call<T>, response: Response<T>, retype: String)

    fun <T> onResponseFailure(call: Call<T>, responseError: Throwable, retype: String)
}
