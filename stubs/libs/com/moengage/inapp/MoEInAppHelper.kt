// Stand-in for the MoEngage SDK's MoEInAppHelper (not served by the registries here): only the
// members this app calls. No in-app message is shown.
package com.moengage.inapp

import android.content.Context

class MoEInAppHelper private constructor() {

    fun showInApp(context: Context) {
    }

    fun onConfigurationChanged() {
    }

    companion object {
        private val shared = MoEInAppHelper()

        @JvmStatic
        fun getInstance(): MoEInAppHelper = shared
    }
}
