/*
 * Formats today's date, in the default time zone, as two-digit day, two-digit month and four-digit
 * year joined by hyphens.
 */
package brinovex.com.prime.utils

import java.text.SimpleDateFormat
import java.util.Calendar

class DateHelper {

    companion object {
        fun getCurrentDate():String{
            val pattern = "dd-MM-yyyy"
            val simpleDateFormat = SimpleDateFormat(pattern)
            return simpleDateFormat.format(Calendar.getInstance().time)

        }
    }
}
