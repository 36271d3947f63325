/*
 * Callback that receives a chosen date as a string.
 */
package brinovex.com.prime.interfaces

interface SelectedDateListener {
    fun setSelectedDate(date:String)
}
