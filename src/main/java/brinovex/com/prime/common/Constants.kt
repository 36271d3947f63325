package brinovex.com.prime.common

/**
 * App-wide keys, click tags and labels. Every value is distinct, because callers compare them
 * with == and match them in when branches.
 */
object Constants {

    // Intent extra and bundle keys
    const val PHONE = "phone"
    const val FROM_TO = "from_to"
    const val OBJECT = "object"

    // Value of the FROM_TO extra
    const val DEVICE_LIST = "DEVICE_LIST"

    // Click tags ("op") that view holders and adapters pass to IAdapterClickListener
    const val OPTION = "OPTION"
    const val PURIFIER = "PURIFIER"
    const val RECHARGE = "RECHARGE"
    const val TOP_UP = "TOP_UP"
    const val REPORT_DETAILS = "REPORT_DETAILS"
    const val TRACK_TICKET = "TRACK_TICKET"
    const val UPLOAD_SCREENSHOT = "UPLOAD_SCREENSHOT"
    const val BOOK_SLOT = "BOOK_SLOT"
    const val BOOK_ISSUE_SLOT = "BOOK_ISSUE_SLOT"
    const val DONATE_LITRES = "DONATE_LITRES"
    const val ISSUES = "ISSUES"
    const val WIFI_NETWORK_NAME = "WIFI_NETWORK_NAME"

    /**
     * Account menu rows: each value is both the row's text and its when label. MY_RECHARGES is
     * also the click tag of the recharge history rows.
     */
    const val MY_RECHARGES = "My Recharges"
    const val MY_REWARDS = "My Rewards"
    const val DONATE_WATER = "Donate Water"
    const val REVIEW_US = "Review Us"
    const val SERVICE_DUE = "Book a Service"
    const val REQUEST_NEW_PURIFIER = "Request New Purifier"
    const val CHANGE_PRIME = "Change Purifier"
    const val TERMS_OF_SERVICE = "Terms of Service"
    const val PRIVACY_POLICY = "Privacy Policy"
    const val LOGOUT = "Logout"

    // Pages opened in the browser
    const val URL_REQUEST_NEW_CONNECTION = "https://www.purifier-app.example/request-new-connection"
    const val URL_REQUEST_NEW_CONNECTION_PID_SCAN =
        "https://www.purifier-app.example/request-new-connection?source=pid_scan"

    // Analytics keys (placeholders)
    const val AMPLITUDE_API_KEY = "analytics-api-key-placeholder"
    const val MOENGAGE_API_KEY = "engagement-app-id-placeholder"
}
