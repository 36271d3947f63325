// Stand-in for the MoEngage SDK's MoEPushHelper (not served by the registries here): only the
// members this app calls. No payload is ever taken as the SDK's own.
package com.moengage.pushbase

class MoEPushHelper private constructor() {

    fun isFromMoEngagePlatform(payload: Map<String, String>): Boolean = false

    companion object {
        private val shared = MoEPushHelper()

        @JvmStatic
        fun getInstance(): MoEPushHelper = shared
    }
}
