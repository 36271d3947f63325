// Stand-in for the MoEngage SDK's MoEngage class (not served by the registries here): only the
// members this app calls. Building and initialising do nothing.
package com.moengage.core

import android.app.Application
import com.moengage.core.config.FcmConfig
import com.moengage.core.config.LogConfig
import com.moengage.core.config.NotificationConfig

class MoEngage private constructor() {

    class Builder(application: Application, appId: String) {

        fun configureNotificationMetaData(config: NotificationConfig): Builder = this

        fun configureFcm(config: FcmConfig): Builder = this

        fun configureLogs(config: LogConfig): Builder = this

        fun build(): MoEngage = MoEngage()
    }

    companion object {
        @JvmStatic
        fun initialiseDefaultInstance(moEngage: MoEngage) {
        }
    }
}
