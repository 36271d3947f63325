/*
 * Groups slot data under one date string; equality compares list contents.
 */
package brinovex.com.prime.models

import java.util.ArrayList

data class BookingSlotsResBody(val data:ArrayList<BookingSlotsResBodyData>,val date:String)
