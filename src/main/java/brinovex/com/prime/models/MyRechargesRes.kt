/*
 * Holds a recharge-list response: a nullable list of recharge entries plus a status string.
 */
package brinovex.com.prime.models

import java.util.ArrayList

data class MyRechargesRes(
    val output: ArrayList<MyRechargesResOutput>?,
    val status: String?
)
