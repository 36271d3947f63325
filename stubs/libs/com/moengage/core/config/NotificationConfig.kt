// Stand-in for the MoEngage SDK's NotificationConfig (not served by the registries here): only
// the constructor this app calls. The last three parameters keep the names the app passes.
package com.moengage.core.config

class NotificationConfig(
    smallIcon: Int,
    largeIcon: Int,
    notificationColor: Int,
    isBuildingBackStackEnabled: Boolean,
    isLargeIconDisplayEnabled: Boolean,
    isMultipleNotificationInDrawerEnabled: Boolean
)
