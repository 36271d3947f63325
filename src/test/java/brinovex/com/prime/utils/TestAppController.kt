package brinovex.com.prime.utils

import android.content.pm.PackageManager
import android.content.ContentProvider
import org.robolectric.Robolectric

/**
 * The host's part, named in robolectric.properties: Android creates the manifest's content
 * providers (FirebaseInitProvider among them) before Application.onCreate, and Robolectric does
 * not, so this creates them in their init order and then runs the app's own onCreate as it is.
 */
class TestAppController : AppController() {
    override fun onCreate() {
        val providers = packageManager.getPackageInfo(packageName, PackageManager.GET_PROVIDERS).providers.orEmpty()
        for (info in providers.sortedByDescending { it.initOrder }) {
            @Suppress("UNCHECKED_CAST")
            Robolectric.setupContentProvider(Class.forName(info.name) as Class<ContentProvider>, info.authority)
        }
        super.onCreate()
    }
}
