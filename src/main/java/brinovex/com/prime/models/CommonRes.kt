/*
 * Pairs a status string with a CommonResOutput payload in one response.
 */
package brinovex.com.prime.models

data class CommonRes(val output: CommonResOutput,
                     val status: String)
