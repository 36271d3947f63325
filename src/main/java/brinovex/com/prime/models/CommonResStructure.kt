/*
 * Carries a success flag, a message and a body, all as plain values.
 */
package brinovex.com.prime.models

data class CommonResStructure(val body: String,
                              val message: String,
                              val success: Boolean)
