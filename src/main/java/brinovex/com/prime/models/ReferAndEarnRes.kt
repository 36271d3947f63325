/*
 * Wraps a nullable result, so callers must check for null before reading its fields.
 */
package brinovex.com.prime.models

data class ReferAndEarnRes(

    val result: ReferAndEarnResResult?

)
