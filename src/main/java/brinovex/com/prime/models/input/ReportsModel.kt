/*
 * Holds one optional title that can be changed later and is null unless set.
 */
package brinovex.com.prime.models.input

data class ReportsModel(var title: String? = null)
