package brinovex.com.prime.models

/**
 * The output of CommonRes. Nothing reads it.
 */
class CommonResOutput
