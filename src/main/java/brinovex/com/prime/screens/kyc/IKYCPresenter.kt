/*
 * Requests the KYC presenter accepts: a KYC update, and a user-details lookup by phone.
 */
package brinovex.com.prime.screens.kyc

import brinovex.com.prime.models.input.KycIP

interface IKYCPresenter {
    fun updateKyc(kycIP: KycIP)
    fun getUserDetails(phNo: String)
}
