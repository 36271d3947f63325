// Stand-in for the MoEngage SDK's MoEFireBaseHelper (not served by the registries here): only the
// members this app calls. It keeps the last payload and token it was handed.
package com.moengage.firebase

import android.content.Context

class MoEFireBaseHelper private constructor() {
    var payload: Map<String, String>? = null
    var token: String? = null

    fun passPushPayload(context: Context, payload: Map<String, String>) {
        this.payload = payload
    }

    fun passPushToken(context: Context, token: String) {
        this.token = token
    }

    companion object {
        private val shared = MoEFireBaseHelper()

        @JvmStatic
        fun getInstance(): MoEFireBaseHelper = shared
    }
}
