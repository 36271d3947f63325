// Stand-in for the MoEngage SDK's MoEPushHelper (not served by the registries here): only the
// members this app calls. A payload is the SDK's own when it says it comes from it (push_from).
package com.moengage.pushbase

class MoEPushHelper private constructor() {

    fun isFromMoEngagePlatform(payload: Map<String, String>): Boolean = payload["push_from"] == "moengage"

    companion object {
        private val shared = MoEPushHelper()

        @JvmStatic
        fun getInstance(): MoEPushHelper = shared
    }
}
