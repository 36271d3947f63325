/*
 * Holds a slot booking reply whose nested Output carries a message and a status.
 */
package brinovex.com.prime.models

data class BookSlotRes(
    val output: Output
) {
    data class Output(
        val message: String,
        val status: String
    )
}
