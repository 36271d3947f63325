/*
 * Represents one choice; selected is a var, so it can be toggled in place.
 */
package brinovex.com.prime.models

data class Option(
    val id: String,
    val optionText: String,
    var selected: Boolean
)
