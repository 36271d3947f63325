/*
 * Record holding a Double amount and string fields, plus a nested Notes with one integer.
 */
package brinovex.com.prime.models

data class GetOrderIdRes(
    val amount: Double,
    val currency: String,
    val id: String,
    val notes: Notes,
    val receipt: String
) {
    data class Notes(
        val installation_id: Int
    )
}
