/*
 * Wraps a single referral result, which may be null, so callers must check for it.
 */
package brinovex.com.prime.models

data class ReferralRes(
    val result: referralResult?
)
