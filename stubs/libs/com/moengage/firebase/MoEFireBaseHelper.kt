// Stand-in for the MoEngage SDK's MoEFireBaseHelper (not served by the registries here): only the
// members this app calls. Payloads and tokens are dropped.
package com.moengage.firebase

import android.content.Context

class MoEFireBaseHelper private constructor() {

    fun passPushPayload(context: Context, payload: Map<String, String>) {
    }

    fun passPushToken(context: Context, token: String) {
    }

    companion object {
        private val shared = MoEFireBaseHelper()

        @JvmStatic
        fun getInstance(): MoEFireBaseHelper = shared
    }
}
