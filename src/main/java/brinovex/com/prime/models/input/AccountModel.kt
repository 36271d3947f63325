/*
 * Pairs a mutable title with a nullable list whose element type is unchecked.
 */
package brinovex.com.prime.models.input

class AccountModel (var data: ArrayList<*>?,
                    var title: String
)
