/*
 * Sends each analytics event to both Amplitude and MoEngage through one shared object. The
 * companion builds both clients once in initialize, which must run before getInstance or the
 * getter throws. trackEvent passes attributes to Amplitude unchanged and to MoEngage as strings.
 * User identity from setUser and updateUser goes only to Amplitude.
 */
package brinovex.com.prime.eventTracking

import android.app.Application
import android.content.Context
import com.amplitude.android.Amplitude
import com.amplitude.android.Configuration
import com.amplitude.android.events.Identify
import com.moengage.core.MoEngage
import com.moengage.core.Properties
import com.moengage.core.analytics.MoEAnalyticsHelper
import com.moengage.core.config.FcmConfig
import com.moengage.core.config.LogConfig
import com.moengage.core.config.NotificationConfig
import brinovex.com.prime.R
import brinovex.com.prime.common.Constants
import brinovex.com.prime.utils.AppController

class EventTracker private constructor(
    private val amplitude: Amplitude,
    private val moEngage: MoEngage
) {
    companion object {
        /**
         * Renames the generated getter for Java callers so it does not clash with the
         * getInstance() function below, which has the same JVM name.
         */
        @get:JvmName("instanceOrNull")
        var instance: EventTracker? = null
            private set

        fun initialize(context: Context) {
            // There is no locking, so only the first call's clients are kept and any later call
            // does nothing.
            if (instance == null) {
                // Initialize Amplitude
                val amplitude: Amplitude = Amplitude(
                    Configuration(
                        apiKey = Constants.AMPLITUDE_API_KEY,
                        context = context.applicationContext,
                    )
                )

                // Initialize MoEngage
                val moEngageApplicationId = Constants.MOENGAGE_API_KEY
                // The context must itself be an Application, not just any Context, or this cast
                // throws ClassCastException.
                val moEngage = MoEngage.Builder(context as Application, moEngageApplicationId)
                    .configureNotificationMetaData(
                        NotificationConfig(
                            R.drawable.ic_dp_registered_logo, R.drawable.dp_logo_push,
                            R.color.notification_color,
                            isBuildingBackStackEnabled = false,
                            isLargeIconDisplayEnabled = false,
                            isMultipleNotificationInDrawerEnabled = true,
                        )
                    )
                    .configureFcm(FcmConfig(isAnalyticsEnabled = false))
                    .configureLogs(LogConfig.defaultConfig())
                    .build()

                // The default MoEngage instance is registered before the tracker is stored.
                MoEngage.initialiseDefaultInstance(moEngage)
                instance = EventTracker(amplitude, moEngage)
            }
        }

        fun getInstance(): EventTracker {
            return instance ?: throw IllegalStateException("EventTracker is not initialized. Call initialize() first.")
        }
    }

    /**
     * Amplitude receives the event first, then MoEngage; with no attributes, an empty map is sent
     * to both.
     */
    fun trackEvent(eventName: String, attributes: Map<String, Any> = emptyMap()) {
        trackEventWithAmplitude(eventName, attributes)
        trackEventWithMoEngage(eventName, attributes)
    }

    private fun trackEventWithAmplitude(eventName: String, attributes: Map<String, Any>) {
        amplitude.track(eventName, attributes)
    }

    private fun trackEventWithMoEngage(eventName: String, attributes: Map<String, Any>) {
        val properties = Properties()
        for ((key, value) in attributes) {
            // Every value is turned into text, so an attribute of 5 reaches MoEngage as "5" while
            // Amplitude keeps the number.
            properties.addAttribute(key, value.toString())
        }
        MoEAnalyticsHelper.trackEvent(AppController.context, eventName, properties)

    }

    fun setUser(phone: String) {
        // Prefixes the phone, so "9000000000" becomes "DP-919000000000".
        val userId = "DP-91${phone}"
        amplitude.setUserId(userId)
    }

    fun updateUser(
        userName: String?,
        userNumber: String?,
        userEmail: String?,
        userCustomerType: String?
    ) {
        // Only non-null arguments are set, so a null field is left out of this identify call.
        val userProperties = Identify()
        if (userName != null) {
            userProperties.set("name", userName)
        }
        if (userEmail != null) {
            userProperties.set("email", userEmail)
        }
        if (userNumber != null) {
            userProperties.set("mobile", userNumber)
        }
        if (userCustomerType != null) {
            userProperties.set("customer_type", userCustomerType)
        }
        amplitude.identify(userProperties)
    }
}
