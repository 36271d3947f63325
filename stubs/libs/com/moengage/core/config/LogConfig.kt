// Stand-in for the MoEngage SDK's LogConfig (not served by the registries here): only the
// members this app calls.
package com.moengage.core.config

class LogConfig private constructor() {

    companion object {
        @JvmStatic
        fun defaultConfig(): LogConfig = LogConfig()
    }
}
