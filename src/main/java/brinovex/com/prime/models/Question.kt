/*
 * Immutable value pairing a question's key and value with its input, status, tag and optional
 * flag.
 */
package brinovex.com.prime.models

data class Question(

    val input: String,
    val question_value: String,
    val question_key: String,
    val status: String,
    val tag: String,
    val optional: Boolean

)
