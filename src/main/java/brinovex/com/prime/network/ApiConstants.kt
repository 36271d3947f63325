/*
 * Holds the network endpoints as string constants: two base addresses, many relative paths and a
 * set of absolute addresses. Relative paths have no leading slash and are meant to be joined to a
 * base that ends in one. Absolute entries carry their own host and stand alone. Nothing here
 * performs requests; callers read the values through the companion object.
 */
package brinovex.com.prime.network

class ApiConstants {
    /**
     * Members live in the companion object, so they are read as ApiConstants.NAME with no instance
     * needed.
     */
    companion object {

        /**
         * Unlike the entries below, the two bases are plain vals rather than const, so they are
         * not compile-time constants and cannot appear in annotation arguments. Each ends in a
         * slash, so a relative path such as auth/otp_login joins to it with exactly one separator.
         */
        val BASE_URL: String = "https://api.vendor-backend.example/"
        /**
         * Alternate base on a staging host; nothing in this class chooses between it and BASE_URL.
         */
        val QA_BASE_URL: String = "https://api.staging.vendor-backend.example/"

        const val LAST_SYNC_DATE_TIME = "app/customer/lastSyncDatetime"
        const val GET_BANNER_TEXT = "customer/referral/banner"
        /**
         * Ends in a slash, so appending an id gives a path like customer/customerDetails/42;
         * CHECK_LOGIN, SEND_OTP and the other slash-ended paths have the same shape.
         */
        const val CUSTOMER_DETAILS_UPDATE = "customer/customerDetails/"
        const val CHECK_SYNC = "payments/plan/checkSync"
        /**
         * Absolute address on a separate host; unlike the relative paths it must not be prefixed
         * with a base, or the result would hold two schemes.
         */
        const val MY_RECHARGES = "https://legacy-portal.example/controller/rechargeHistory.php"
        const val REFER_AND_EARN = "https://legacy-portal.example/controller/getReferralCode.php"
        const val REFERRAL = "https://legacy-portal.example/controller/requestPrime.php"
        const val SYNC = "https://legacy-portal.example/controller/sync1.php"
        const val RECHARGE_DETAILS = "https://legacy-portal.example/controller/getRechargeDetails.php"
        const val SIGNUP = "auth/auth/signup"
        const val VERIFY_OTP = "auth/otp_login"
        const val CHECK_LOGIN = "auth/auth/customer/details/"
        const val ISSUES_LIST = "slotzone/issueTypesList"
        const val CITIES = "workforce/area/cities/all"
        const val SUBMIT_PLAN = "payments/plan/submitPlan"
        /**
         * Absolute address with its own host, unrelated to either base.
         */
        const val VOIP_CALL = "https://api-voice.kaleyra.com/v1/"
        const val GET_BLE_DETAILS = "https://legacy-portal.example/controller/getdetailsBLE.php"
        const val CUSTOMER_APP_ALERT = "app/customerApp/appAlert/"
        const val CUSTOMER_APP_BANNER = "app/customerApp/appBanner"
        const val GET_REFERRAL_CODE = "customer/referral/getCustReferralCode/"
        const val INVOICE = "https://legacy-portal.example/controller/resendInvoice.php"
        const val GET_KYC_DETAILS = "https://legacy-portal.example/controller/getEkycDetails.php"
        const val UPDATE_KYC_DETAILS = "https://legacy-portal.example/controller/updateEkycDetails.php"
        const val CUSTOMER_APP_MY_PLANS = "sponsor/device/details/v2/app"
        const val GET_PID_DETAILS = "sponsor/device/details/app"
        const val ISSUE_TYPES = "https://legacy-portal.example/controller/getIssueTypes.php"
        const val GET_PLANS = "payments/plan/getAllPlans"
        const val TRACK_MY_TICKETS = "freshdesk/crm/viewTicketsForCustomer"
        const val DETAIL_TICKET = "freshdesk/crm/view/ticket"
        const val GET_REFERRAL_LIST="customer/referral/referralList"
        const val GET_INSTALLATION_SLOTS= "workforce/bookslot/zipcode/availableSlot"
        const val REFER_REQUEST= "customer/referral/lead"
        const val KYC_UPDATE= "customer/customerDetails/kyc"
        const val BOOK_SLOTS= "freshdesk/crm/createFreshDeskTicketFromApp"
        const val UPDATE_SYNC_DATA = "sponsor/device/life/sync"
        /**
         * Same path as UPDATE_SYNC_COMMANDS; they are separate constants, so editing one leaves
         * the other unchanged.
         */
        const val GET_COMMANDS  = "sponsor/device/command"
        const val UPDATE_SYNC_COMMANDS  = "sponsor/device/command"
        const val GET_RP_ORDERID  = "payments/orders/create"
        const val UPDATE_RP_ORDERID  = "payments/orders/update"
        /**
         * Same path as UPDATE_SYNC_DATA, and the same independence applies.
         */
        const val UPDATE_DATA_CHECK  = "sponsor/device/life/sync"
        const val CONN_CHECK  = "sponsor/device/life/conn-check"
        /**
         * Same path as BOOK_SLOTS.
         */
        const val SUBMIT_ISSUE  = "freshdesk/crm/createFreshDeskTicketFromApp"
        const val DONATE_WATER_PID_LIST  = "customer/installation/all"
        const val GET_BOOKING_SLOTS = "workforce/bookslot/availableSlot"
        const val PROFILING_QUESTIONS="customer/customerDetails/question"
        const val PROFILING_QUESTIONS_UPDATE="customer/customerDetails/profiling"
        const val WATER_TEST_REPORT = "workforce/customisation/waterTestReport/"
        const val SERVICE_CONTACT = "workforce/company/fetchmetadata/service"
        const val PET_BENEFITS_REGISTRATION = "customer/installation/update/customerHavingPet/"
        const val RECHARGE_DETAILS_DESCRIPTION = "payments/plan/getRechargeDetails/"
        const val PLAN_VALIDITY_CHECK = "payments/plan/checkForValidity"
        const val FEEDBACK_QUESTIONS = "freshdesk/crm/getFeedbackQuestions"
        const val UPDATE_TICKET = "freshdesk/crm/updateFreshDeskTicket"
        const val SUBMIT_DOWNGRADE_PLAN = "payments/plan/submitPlanDowngrade"
        const val DEVICE_LIST = "https://legacy-portal.example/controller/getPurifierList.php"
        const val UPDATE_DEVICE_TOKEN = "workforce/notification/device"
        const val NOTIFICATION_PERMISSION = "workforce/notification/permission"
        const val NOTIFICATION_POPUP = "workforce/notification/popup"
        /**
         * The trailing slash after v2 means any appended segment lands directly after v2.
         */
        const val SEND_OTP = "auth/auth/send_otp/v2/"
        const val UPLOAD_SCREENSHOT = "customer/reward/task/addImage/"
        const val GET_REWARD_TASKS = "customer/reward/tasks/"
        const val DONATE_LITRES = "sponsor/device/benefits/transfer"
        const val GET_AVAILABLE_ISSUE_SLOTS="workforce/slot/availableSlotsForCustomer"
        const val SUBMIT_TDS="workforce/workforce/job/getHappyCode"
        const val GET_GENERAL_SERVICE="workforce/device/isServiceDue/"
        const val INITIATE_PAYMENT_EASE_BUZZ = "payments/orders/initiate/payment"
        const val REFRESH_AUTH_TOKEN  =  "auth/auth/refresh"
        const val PURIFIER_HEALTH = "app/customerApp/purifierHealth/"
        const val GET_DELIVERY_SLOTS = "workforce/workforce/getRelocationSlotsForApp"
        const val DUPLICATE_TICKET_CHECK = "freshdesk/crm/submitRequestFromApp"
        const val SUBMIT_FEEDBACK = "freshdesk/crm/submitRatings"
        const val ADD_NOTE = "freshdesk/crm/updateFreshDeskTicketNote"

    }
}
