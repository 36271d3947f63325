/*
 * Describes one recharge entry as nullable text fields, except orderid, which is typed Any?.
 */
package brinovex.com.prime.models

/**
 * Every field can be null, so callers must handle absent values before use.
 */
data class MyRechargesResOutput(
    val amount: String?,
    val custid: String?,
    val id: String?,
    val liters: String?,
    val orderid: Any?,
    val paymentid: String?,
    val paymenttype: String?,
    val purifierid: String?,
    val rechargeid: String?,
    val rstatus: String?,
    val status: String?,
    val timestamp: String?,
    val transactionid: String?,
    val valStart: String?,
    val invoicePdf: String?,
    val valEnd: String?
)
