// Stand-in for the Flyy SDK's Flyy class (not served by the registries here): only the members
// this app calls. Nothing is set up or sent, and no wallet screen opens.
package theflyy.com.flyy

import android.content.Context

object Flyy {

    const val PRODUCTION = 1

    @JvmStatic
    fun setPackageName(packageName: String) {
    }

    @JvmStatic
    fun init(context: Context, partnerId: String, environment: Int) {
    }

    @JvmStatic
    fun setThemeColor(primaryColor: String, secondaryColor: String) {
    }

    @JvmStatic
    fun setUser(userId: String?) {
    }

    /** No user is created, so onUserCreated is never called. */
    @JvmStatic
    fun setUser(userId: String?, onUserCreated: () -> Unit) {
    }

    @JvmStatic
    fun setUsername(userName: String?) {
    }

    @JvmStatic
    fun navigateToWalletActivity(context: Context) {
    }
}
