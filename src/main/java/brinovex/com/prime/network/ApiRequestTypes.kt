/*
 * Defines string tags that name kinds of network requests, kept as properties of a companion
 * object so they are shared like statics and need no instance. Each tag's text equals its own
 * property name, so a tag printed or passed around as plain text reads the same as in code. No
 * request logic lives here; the values only carry names.
 */
package brinovex.com.prime.network

/**
 * The class has no members of its own. Every tag is reached through the class name, as in
 * ApiRequestTypes.GET_PLANS.
 */
class ApiRequestTypes {

    /**
     * The properties are declared var, so any code can reassign one at runtime, and every later
     * reader then sees the new text. A reassigned tag could stop matching its own name or equal
     * another tag's text.
     */
    companion object{

        var GET_ALL_SLOTS = "GET_ALL_SLOTS"
        var GET_BLE_DETAILS = "GET_BLE_DETAILS"
        var BOOK_SLOTS = "BOOK_SLOTS"
        var MY_RECHARGES = "MY_RECHARGES"
        var REFER_AND_EARN = "REFER_AND_EARN"
        var RECHARGE_DETAILS = "RECHARGE_DETAILS"
        var REFERRAL = "REFERRAL"
        var DEVICE_LIST = "DEVICE_LIST"
        var UPDATE_KYC_DETAILS = "UPDATE_KYC_DETAILS"
        var GET_KYC_DETAILS = "GET_KYC_DETAILS"
        var GET_RP_ORDERID = "GET_RP_ORDERID"
        var UPDATE_RP_ORDERID = "UPDATE_RP_ORDERID"
        /**
         * Every value equals its property name, and Kotlin allows only one property per name in
         * this object. So, as long as nothing reassigns them, no two tags share text, and
         * comparing them as strings stays unambiguous.
         */
        var UPDATE_EASEBUZZ_ORDERID = "UPDATE_EASEBUZZ_ORDERID"
        var ISSUE_TYPES = "ISSUE_TYPES"
        var SUBMIT_ISSUE = "SUBMIT_ISSUE"
        var SUBMIT_RESOLVED_ISSUE = "SUBMIT_RESOLVED_ISSUE"
        var INVOICE = "INVOICE"
        var UPDATE_DEVICE_TOKEN = "UPDATE_DEVICE_TOKEN"
        var TRACK_MY_TICKETS = "TRACK_MY_TICKETS"
        var DETAIL_TICKET = "DETAIL_TICKET"
        var NOTIFICATION_POPUP = "NOTIFICATION_POPUP"
        var NOTIFICATION_PERMISSION = "NOTIFICATION_PERMISSION"
        var SUBMIT_TDS = "SUBMIT_TDS"
        var VOIP_CALL = "VOIP_CALL"
        var DUPLICATE_TICKET_CHECK = "DUPLICATE_TICKET_CHECK"
        var ADD_NOTE = "ADD_NOTE"
        var UPDATE_TICKET="UPDATE_TICKET"
        var FEEDBACK_QUESTIONS = "FEEDBACK_QUESTIONS"

        var SUBMIT_FEEDBACK = "SUBMIT_FEEDBACK"
        var CITIES = "CITIES"
        var SIGNUP = "SIGNUP"
        var CHECK_LOGIN = "CHECK_LOGIN"
        var SEND_OTP = "SEND_OTP"
        var VERIFY_OTP = "VERIFY_OTP"
        var SERVICE_CONTACTS = "SERVICE_CONTACTS"
        var REFRESH_AUTH_TOKEN = "REFRESH_AUTH_TOKEN"
        var CONN_CHECK = "CONN_CHECK"
        var UPDATE_DATA_CHECK = "UPDATE_DATA_CHECK"
        var PLAN_VALIDATION_CHECK = "PLAN_VALIDATION_CHECK"
        var GET_PLANS = "GET_PLANS"
        var SUBMIT_PLAN = "SUBMIT_PLAN"
        var SUBMIT_DOWNGRADE_PLAN = "SUBMIT_DOWNGRADE_PLAN"
        var CHECK_SYNC = "CHECK_SYNC"
        var GET_DOWN_GRADE_PLANS = "GET_DOWN_GRADE_PLANS"
        var DELIVERY_SLOTS = "DELIVERY_SLOTS"
        var GET_GENERAL_SERVICE = "GET_GENERAL_SERVICE"
        var GET_COMMANDS = "GET_COMMANDS"
        var UPDATE_SYNC_PURIFIER_CMDS = "UPDATE_SYNC_PURIFIER_CMDS"
        var UPDATE_SYNC_PURIFIER_DATA = "UPDATE_SYNC_PURIFIER_DATA"
        var DONATE_WATER_PID_LIST = "DONATE_WATER_PID_LIST"
        var DONATE_LITRES = "DONATE_LITRES"
        var GET_PID_DETAILS = "GET_PID_DETAILS"

        var GET_REFERRAL_CODE = "GET_REFERRAL_CODE"
        var GET_BANNER_TEXT = "GET_BANNER_TEXT"
        var GET_REFERRAL_LIST = "GET_REFERRAL_LIST"
        var REFER_REQUEST = "REFER_REQUEST"
        var REWARD_TASKS = "REWARD_TASKS"
        var UPLOAD_SCREENSHOT = "UPLOAD_SCREENSHOT"

        var LAST_SYNC_DATE_TIME = "LAST_SYNC_DATE_TIME"

        var PET_BENEFITS_REGISTRATION = "PET_BENEFITS_REGISTRATION"

        var GET_INSTALLATION_SLOTS = "GET_INSTALLATION_SLOTS"

        var WIFI_NETWORKS = "WIFI_NETWORKS"
        var SETUP_WIFI = "SETUP_WIFI"
        var RESTART_WIFI = "RESTART_WIFI"
        var GET_VALIDITY = "GET_VALIDITY"

        var KYC = "KYC"

        var PROFILING_QUESTIONS = "PROFILING_QUESTIONS"
        var PROFILING_QUESTIONS_UPDATE = "PROFILING_QUESTIONS_UPDATE"
        var CUSTOMER_DETAILS = "CUSTOMER_DETAILS"
        var CUSTOMER_APP_ALERT = "CUSTOMER_APP_ALERT"
        var CUSTOMER_APP_BANNER = "CUSTOMER_APP_BANNER"
        var CUSTOMER_APP_MY_PLANS = "CUSTOMER_APP_MY_PLANS"

        var WATER_TEST_REPORT = "WATER_TEST_REPORT"

        var PURIFIER_HEALTH = "PURIFIER_HEALTH"

        var REFERRAL_APP_BANNER = "REFERRAL_APP_BANNER"

        /**
         * A new tag keeps the pattern by using its own name as its text. The blank lines between
         * groups have no effect on the code.
         */
        var INITIATE_PAYMENT_EASE_BUZZ = "INITIATE_PAYMENT_EASE_BUZZ"
    }


}
