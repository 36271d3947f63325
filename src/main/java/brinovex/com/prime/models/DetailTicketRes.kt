/*
 * A mutable list of ticket detail items. Each override only calls the ArrayList version, so list
 * behaviour is unchanged.
 */
package brinovex.com.prime.models

import java.util.ArrayList

class DetailTicketRes : ArrayList<DetailTicketResItem>() {
    override fun contains(element: DetailTicketResItem): Boolean {
        return super.contains(element)
    }

    override fun indexOf(element: DetailTicketResItem): Int {
        return super.indexOf(element)
    }

    override fun lastIndexOf(element: DetailTicketResItem): Int {
        return super.lastIndexOf(element)
    }

    override fun remove(element: DetailTicketResItem): Boolean {
        return super.remove(element)
    }

    /**
     * Throws IndexOutOfBoundsException when index is outside 0 until size. Later elements shift
     * left by one, so an index taken before the call points one past its old item afterwards.
     */
    override fun removeAt(index: Int): DetailTicketResItem {
        return super.removeAt(index)
    }

    override val size: Int
        get() = super.size
}
