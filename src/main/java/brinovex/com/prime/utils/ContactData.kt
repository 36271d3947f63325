/*
 * Holds one contact's id, name and all its phone numbers.
 */
package brinovex.com.prime.utils

data class ContactData(
    val contactId: Long,
    val name: String,
    val phoneNumber:List<String>
)
