/*
 * Immutable value pairing a steps string with its step text; both fields are required and
 * non-null.
 */
package brinovex.com.prime.models.input

data class Steps(
    val steps: String,
    val stepText: String
)
