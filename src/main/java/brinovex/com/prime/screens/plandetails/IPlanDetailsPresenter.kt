package brinovex.com.prime.screens.plandetails

interface IPlanDetailsPresenter {
    /**
     * deviceCode is nullable, so implementations must handle a missing code.
     */
    fun getCustomerPlanDetails(deviceCode: String)
}
