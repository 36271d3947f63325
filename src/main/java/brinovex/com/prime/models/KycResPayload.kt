package brinovex.com.prime.models

/**
 * Reply of the KYC update. Its callers only wait for it and read no field.
 */
class KycResPayload
