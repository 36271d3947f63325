// Stand-in for the MoEngage SDK's MoECoreHelper (not served by the registries here): only the
// members this app calls, doing nothing.
package com.moengage.core

import android.content.Context

object MoECoreHelper {

    @JvmStatic
    fun logoutUser(context: Context) {
    }
}
