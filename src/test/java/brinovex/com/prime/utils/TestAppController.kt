package brinovex.com.prime.utils

import android.content.ContentProvider
import android.content.pm.PackageManager
import org.robolectric.Robolectric
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ProxySelector
import java.net.SocketAddress
import java.net.URI

/**
 * The host's part, named in robolectric.properties: Android creates the manifest's content
 * providers (FirebaseInitProvider among them) before Application.onCreate, and Robolectric does
 * not, so this creates them in their init order and then runs the app's own onCreate as it is.
 * It also keeps every run on this machine: the libraries' own calls to outside hosts go to a
 * closed local port, while loopback addresses (the stub backend) are reached directly.
 */
class TestAppController : AppController() {
    override fun onCreate() {
        ProxySelector.setDefault(LoopbackOnly)
        val providers = packageManager.getPackageInfo(packageName, PackageManager.GET_PROVIDERS).providers.orEmpty()
        for (info in providers.sortedByDescending { it.initOrder }) {
            @Suppress("UNCHECKED_CAST")
            Robolectric.buildContentProvider(Class.forName(info.name) as Class<ContentProvider>).create(info)
        }
        super.onCreate()
    }

    private object LoopbackOnly : ProxySelector() {
        private val closed = listOf(Proxy(Proxy.Type.HTTP, InetSocketAddress("127.0.0.1", 9)))

        override fun select(uri: URI): List<Proxy> =
            if (uri.host == "127.0.0.1" || uri.host == "localhost") listOf(Proxy.NO_PROXY) else closed

        override fun connectFailed(uri: URI?, sa: SocketAddress?, ioe: IOException?) {}
    }
}
