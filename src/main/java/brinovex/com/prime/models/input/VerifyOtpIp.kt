package brinovex.com.prime.models.input

/**
 * Body of the OTP login: the phone number the OTP was sent to and the 4-digit code typed.
 */
data class VerifyOtpIp(
    val phno: String,
    val otp: String
)
