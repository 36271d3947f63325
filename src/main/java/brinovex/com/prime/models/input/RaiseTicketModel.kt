package brinovex.com.prime.models.input

/**
 * One issue group of the raise-a-ticket list and the issues under it.
 */
class RaiseTicketModel {
    var title: String? = null
    var subItemList: Array<String>? = null
}
