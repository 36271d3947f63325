/*
 * A mutable list of nullable slot strings. Every override here only calls the ArrayList version,
 * so it behaves like a plain ArrayList<String?>, nulls included.
 */
package brinovex.com.prime.models

import java.util.ArrayList

class DeliverySlotsRes : ArrayList<String?>(){
    override fun contains(element: String?): Boolean {
        return super.contains(element)
    }

    override val size: Int
        get() = super.size

    override fun indexOf(element: String?): Int {
        return super.indexOf(element)
    }

    override fun lastIndexOf(element: String?): Int {
        return super.lastIndexOf(element)
    }

    /**
     * Removes only the first element equal to the argument, null included, and returns false if
     * none matches.
     */
    override fun remove(element: String?): Boolean {
        return super.remove(element)
    }

    override fun removeAt(index: Int): String? {
        return super.removeAt(index)
    }
}
