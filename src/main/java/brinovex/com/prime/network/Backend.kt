package brinovex.com.prime.network

import okhttp3.HttpUrl
import okhttp3.Interceptor

/**
 * The JVM system property "prime.backend" (for example http://127.0.0.1:8080) points every address
 * the app calls at that one server, keeping each request's path and query. Unset, every URL stays
 * as the code writes it.
 */
object Backend {
    const val PROPERTY = "prime.backend"

    @JvmStatic
    fun route(url: String): String {
        val base = System.getProperty(PROPERTY)?.let { HttpUrl.parse(it) } ?: return url
        val target = HttpUrl.parse(url) ?: return url
        return target.newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build().toString()
    }

    /** Routes every OkHttp request, the base URL's and the absolute ones alike. */
    val interceptor = Interceptor { chain ->
        val request = chain.request()
        chain.proceed(request.newBuilder().url(route(request.url().toString())).build())
    }
}
