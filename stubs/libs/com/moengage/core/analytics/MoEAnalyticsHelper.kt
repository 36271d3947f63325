// Stand-in for the MoEngage SDK's MoEAnalyticsHelper (not served by the registries here): only
// the members this app calls. Nothing is tracked or sent.
package com.moengage.core.analytics

import android.content.Context
import com.moengage.core.Properties
import com.moengage.core.model.AppStatus

object MoEAnalyticsHelper {

    @JvmStatic
    fun setAppStatus(context: Context, status: AppStatus) {
    }

    @JvmStatic
    fun trackEvent(context: Context, eventName: String, properties: Properties) {
    }

    @JvmStatic
    fun setUniqueId(context: Context, uniqueId: String) {
    }

    @JvmStatic
    fun setAlias(context: Context, alias: String) {
    }

    @JvmStatic
    fun setFirstName(context: Context, firstName: String) {
    }

    @JvmStatic
    fun setMobileNumber(context: Context, mobileNumber: String) {
    }

    @JvmStatic
    fun setEmailId(context: Context, emailId: String) {
    }

    @JvmStatic
    fun setUserAttribute(context: Context, name: String, value: String) {
    }
}
