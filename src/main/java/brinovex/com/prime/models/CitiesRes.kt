/*
 * A list type of city items, each holding a code, description and id; its member overrides only
 * forward to ArrayList.
 */
package brinovex.com.prime.models

class CitiesRes : ArrayList<CitiesRes.CitiesResItem>() {
    data class CitiesResItem(val code: String,
                             val description: String,
                             val id: Int){

        /**
         * Returns just the description, so anything that renders items through toString shows that
         * text alone.
         */
        override fun toString(): String {
            return description
        }

    }

    /**
     * Data class equality compares code, description and id together, so lookups and removal match
     * an item only when all three agree.
     */
    override fun contains(element: CitiesResItem): Boolean {
        return super.contains(element)
    }

    override fun indexOf(element: CitiesResItem): Int {
        return super.indexOf(element)
    }

    override fun lastIndexOf(element: CitiesResItem): Int {
        return super.lastIndexOf(element)
    }

    override fun remove(element: CitiesResItem): Boolean {
        return super.remove(element)
    }

    override fun removeAt(index: Int): CitiesResItem {
        return super.removeAt(index)
    }

    override val size: Int
        get() = super.size
}
