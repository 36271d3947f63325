/*
 * Wraps a mutable list of slot bodies with message and success flag.
 */
package brinovex.com.prime.models

import java.util.ArrayList

data class BookingSlotsRes(val body:ArrayList<BookingSlotsResBody>,val message:String,val success:Boolean)
