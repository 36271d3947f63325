/*
 * Callback pair for Retrofit calls: one receives the response, the other the thrown error, both
 * with a retype string.
 */
package brinovex.com.prime.interfaces;

import retrofit2.Call;
import retrofit2.Response;

public interface IResponseInterface {
    <T> void onResponseSuccess(Call<T> call, Response<T> response, String retype);

    <T> void onResponseFailure(Call<T> call, Throwable responseError, String retype);
}
