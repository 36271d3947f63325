package brinovex.com.prime.interfaces

interface IAdapterClickListener {
    /**
     * When omitted, pos is 0 and view, op and date are the string "none".
     */
    fun adapterOnclick(itemData: Any, pos: Int = 0, view: Any ="none", op: String="none",date:Any="none")
}
