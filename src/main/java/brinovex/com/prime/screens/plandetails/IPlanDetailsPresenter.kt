package brinovex.com.prime.screens.plandetails

interface IPlanDetailsPresenter {
    /**
     * deviceCode is required: callers pass the machine ID stored in the session.
     */
    fun getCustomerPlanDetails(deviceCode: String)
}
