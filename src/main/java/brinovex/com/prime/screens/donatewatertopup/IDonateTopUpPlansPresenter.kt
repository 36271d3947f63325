/*
 * Starts loading the top-up plans for the given device code.
 */
package brinovex.com.prime.screens.donatewatertopup

interface IDonateTopUpPlansPresenter {
   fun getTopUpPlans(pid: String)
}
