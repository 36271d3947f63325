/*
 * Holds a reply with a nullable status, order_id and tid, each string optional.
 */
package brinovex.com.prime.models

data class GetRpOrderIdRes(
    val status : String?,
    val order_id : String?,
    val tid: String?
)
