/*
 * Pairs an untyped non-null body with a message and success flag.
 */
package brinovex.com.prime.models

data class BookIssueRes(val body:Any,val message:String,val success:Boolean)
