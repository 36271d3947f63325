/*
 * Holds one bookable slot's date, day, start and end times and group; selected is mutable and
 * starts false.
 */
package brinovex.com.prime.models

data class BookingSlotsResBodyData(val date: String,
                                   val day: String,
                                   val endTime: String,
                                   val startTime: String,
                                   val virtualGroup: String,
                                   var selected:Boolean= false)
