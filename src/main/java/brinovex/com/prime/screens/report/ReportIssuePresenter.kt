/*
 * Turns the report-issue screen's requests into network calls and sends the answers back to its
 * view. Each request method first checks connectivity. When offline it shows the no-internet
 * string and makes no call; otherwise it hands a service call and a request-type constant to one
 * ApiResponsePresenter built with this presenter as its callback. Answers come back through
 * onResponseSuccess, which picks the view method by comparing that constant, or through
 * onResponseFailure, which shows a message. The presenter keeps no state but the view and the
 * request helper.
 */
package brinovex.com.prime.screens.report

import java.net.UnknownHostException
import java.util.ArrayList

import retrofit2.Call
import retrofit2.Response

import brinovex.com.prime.R
import brinovex.com.prime.apipresenter.ApiResponsePresenter
import brinovex.com.prime.interfaces.IResponseInterface
import brinovex.com.prime.models.BIDStatusRes
import brinovex.com.prime.models.BookIssueRes
import brinovex.com.prime.models.BookingSlotsRes
import brinovex.com.prime.models.CitiesRes
import brinovex.com.prime.models.DuplicateTicketTrackRes
import brinovex.com.prime.models.GetAllPlansRes
import brinovex.com.prime.models.PIDDetailRes
import brinovex.com.prime.models.PlanValidationCheckRes
import brinovex.com.prime.models.SubmitPlanRes
import brinovex.com.prime.models.input.BIDStatusIp
import brinovex.com.prime.models.input.BookIssueIp
import brinovex.com.prime.models.input.GetPlansIP
import brinovex.com.prime.models.input.PlanValidationCheckIP
import brinovex.com.prime.models.input.SubmitPlanIP
import brinovex.com.prime.network.ApiRequestTypes
import brinovex.com.prime.receivers.ConnectivityReceiver
import brinovex.com.prime.utils.AppController

/**
 * The view is a public var, so it can be swapped. Every result and message goes to whichever view
 * is set when the callback runs, not the one set when the request was made.
 */
class ReportIssuePresenter(var view: IReportIssueView) : IReportIssuePresenter,
    IResponseInterface {
    /**
     * Every request method dereferences this with !!, which holds because init assigns it before
     * any method can be called.
     */
    private var iRequest: ApiResponsePresenter? = null

    init {
        // Passing this lets the helper call back into onResponseSuccess and onResponseFailure. The
        // primary constructor has already assigned view at this point.
        iRequest = ApiResponsePresenter(this)
    }

    override fun submitIssue(data: BookIssueIp) {
        // Offline, the request is dropped and the view gets the no-internet string. No response
        // callback follows, and the same pattern repeats in every request method below.
        if (ConnectivityReceiver.isConnected()) {
            iRequest!!.callApi(AppController.service.submitIssue(data), ApiRequestTypes.SUBMIT_ISSUE)
        } else view.showMsg(AppController.context.getString(R.string.error_no_internet))
    }

    override fun getIssueSlots(deviceCode: String, jobTag: String) {
        if (ConnectivityReceiver.isConnected()) {
            // The service call takes jobTag before deviceCode, the reverse of this method's
            // parameter order.
            iRequest!!.callApi(
                    AppController.service.getIssueSlots(jobTag, deviceCode),
                    ApiRequestTypes.GET_ALL_SLOTS
            )
        } else view.showMsg(AppController.context.getString(R.string.error_no_internet))
    }

    override fun duplicateTicketCheck(data: BookIssueIp) {
        if (ConnectivityReceiver.isConnected()) {
            iRequest!!.callApi(
                    AppController.service.getDuplicateTicketCheck(data),
                    ApiRequestTypes.DUPLICATE_TICKET_CHECK
            )
        } else view.showMsg(AppController.context.getString(R.string.error_no_internet))
    }

    override fun planValidationCheck(data: PlanValidationCheckIP) {
        if (ConnectivityReceiver.isConnected()) {
            iRequest!!.callApi(
                    AppController.service.planValidationCheck(data),
                    ApiRequestTypes.PLAN_VALIDATION_CHECK
            )
        } else view.showMsg(AppController.context.getString(R.string.error_no_internet))
    }

    override fun getPlans(data: GetPlansIP) {
        if (ConnectivityReceiver.isConnected()) {
            iRequest!!.callApi(AppController.service.getPlans(data), ApiRequestTypes.GET_PLANS)
        } else view.showMsg(AppController.context.getString(R.string.error_no_internet))
    }

    override fun getDownGradePlans(data: GetPlansIP) {
        if (ConnectivityReceiver.isConnected()) {
            // This calls the same getPlans endpoint as getPlans, but the GET_DOWN_GRADE_PLANS tag
            // sends the result to getDowngradePlansRes instead of getPlansRes.
            iRequest!!.callApi(
                    AppController.service.getPlans(data),
                    ApiRequestTypes.GET_DOWN_GRADE_PLANS
            )
        } else view.showMsg(AppController.context.getString(R.string.error_no_internet))
    }

    override fun submitPlan(data: SubmitPlanIP) {
        if (ConnectivityReceiver.isConnected()) {
            iRequest!!.callApi(AppController.service.submitPlan(data), ApiRequestTypes.SUBMIT_PLAN)
        } else view.showMsg(AppController.context.getString(R.string.error_no_internet))
    }

    override fun submitDownGradePlan(data: SubmitPlanIP) {
        if (ConnectivityReceiver.isConnected()) {
            iRequest!!.callApi(
                    AppController.service.submitDowngradePlan(data),
                    ApiRequestTypes.SUBMIT_DOWNGRADE_PLAN
            )
        } else view.showMsg(AppController.context.getString(R.string.error_no_internet))
    }

    override fun planSyncCheck(data: PlanValidationCheckIP) {
        if (ConnectivityReceiver.isConnected()) {
            // The CHECK_SYNC result reaches view.checkSync as a PlanValidationCheckRes, the same
            // body type planValidationCheck produces.
            iRequest!!.callApi(AppController.service.syncCheck(data), ApiRequestTypes.CHECK_SYNC)
        } else view.showMsg(AppController.context.getString(R.string.error_no_internet))
    }

    override fun getBidStatus(bidStatusIp: BIDStatusIp) {
        if (ConnectivityReceiver.isConnected()) {
            // CONN_CHECK is the tag that sends this body to showBidStatus.
            iRequest!!.callApi(AppController.service.getBotStatus(bidStatusIp), ApiRequestTypes.CONN_CHECK)
        } else view.showMsg(AppController.context.getString(R.string.error_no_internet))
    }

    override fun getDeliverySlots() {
        if (ConnectivityReceiver.isConnected()) {
            iRequest!!.callApi(AppController.service.getDeliverySlots(), ApiRequestTypes.DELIVERY_SLOTS)
        } else view.showMsg(AppController.context.getString(R.string.error_no_internet))
    }

    override fun getPidDetails(deviceCode: String) {
        if (ConnectivityReceiver.isConnected()) {
            iRequest!!.callApi(AppController.service.getPidDetails(deviceCode), ApiRequestTypes.GET_PID_DETAILS)
        } else view.showMsg(AppController.context.getString(R.string.error_no_internet))
    }

    override fun getCities() {
        if (ConnectivityReceiver.isConnected()) {
            iRequest!!.callApi(AppController.service.getCities(), ApiRequestTypes.CITIES)
        } else view.showMsg(AppController.context.getString(R.string.error_no_internet))
    }

    override fun getInstallationSlots(issueType: String,zipCode: String) {
        if (ConnectivityReceiver.isConnected()) {
            // The GET_INSTALLATION_SLOTS result is shown through showBookingSlots, the same view
            // method used by getIssueSlots.
            iRequest!!.callApi(AppController.service.getInstallationSlots(issueType,zipCode), ApiRequestTypes.GET_INSTALLATION_SLOTS)
        } else view.showMsg(AppController.context.getString(R.string.error_no_internet))
    }

    // Hands the response body to the view according to the request type
    override fun <T> onResponseSuccess(call: Call<T>?, response: Response<T>, retype: String) {
        // A successful response with a non-null body reaches the view; an error code reaches it as
        // that code, such as "500". Empty bodies make no view call at all.
        if (!response.isSuccessful) {
            // Only the status code is shown, e.g. a 404 reply shows "404". The error body is not
            // read.
            view.showMsg("${response.code()}")
        } else if (response.body() != null
        ) {
            // Branches are tested in order by string equality on retype. A tag that matches none
            // leaves the body unused and the view is not called. Each as cast throws
            // ClassCastException if the body is not of the named type.
            if (retype == ApiRequestTypes.SUBMIT_ISSUE) {
                view.showSubmittedIssueRes(response.body() as BookIssueRes)
            } else if (retype == ApiRequestTypes.GET_ALL_SLOTS) {
                view.showBookingSlots(response.body() as BookingSlotsRes)
            } else if (retype == ApiRequestTypes.DUPLICATE_TICKET_CHECK) {
                view.duplicateTicketCheckRes(response.body() as DuplicateTicketTrackRes)
            } else if (retype == ApiRequestTypes.PLAN_VALIDATION_CHECK) {
                view.planValidationCheckRes(response.body() as PlanValidationCheckRes)
            } else if (retype == ApiRequestTypes.GET_PLANS) {
                view.getPlansRes(response.body() as GetAllPlansRes)
            } else if (retype == ApiRequestTypes.GET_DOWN_GRADE_PLANS) {
                view.getDowngradePlansRes(response.body() as GetAllPlansRes)
            } else if (retype == ApiRequestTypes.SUBMIT_PLAN) {
                view.submitPlan(response.body() as SubmitPlanRes)
            } else if (retype == ApiRequestTypes.SUBMIT_DOWNGRADE_PLAN) {
                view.submitDownGradePlan(response.body() as SubmitPlanRes)
            } else if (retype == ApiRequestTypes.CHECK_SYNC) {
                view.checkSync(response.body() as PlanValidationCheckRes)
            } else if (retype == ApiRequestTypes.DELIVERY_SLOTS) {
                // The cast checks only that the body is an ArrayList. Element types are erased, so
                // a non-String element would fail only later, where it is read.
                view.getDeliverySlots(response.body() as ArrayList<String>)
            } else if (retype == ApiRequestTypes.CONN_CHECK) {
                view.showBidStatus(response.body() as BIDStatusRes)
            } else if (retype == ApiRequestTypes.GET_PID_DETAILS) {
                view.showPidDetails(response.body() as PIDDetailRes)
            } else if (retype == ApiRequestTypes.CITIES) {
                view.showCities(response.body() as CitiesRes)
            } else if (retype == ApiRequestTypes.GET_INSTALLATION_SLOTS) {
                view.showBookingSlots(response.body() as BookingSlotsRes)
            }
        }
    }

    /**
     * Every request type shares this path, so the view is not told which request failed. It only
     * receives a message through showMsg.
     */
    override fun <T> onResponseFailure(call: Call<T>?, responseError: Throwable, retype: String) {
        // An UnknownHostException while the connectivity check reports a connection gets a fixed
        // message. Any other failure shows the throwable's own message, which can be null.
        if (responseError is UnknownHostException && ConnectivityReceiver.isConnected()) {
            view.showMsg("No internet connection. Please check your internet settings.")
        } else
            view.showMsg(responseError.message)
    }
}
