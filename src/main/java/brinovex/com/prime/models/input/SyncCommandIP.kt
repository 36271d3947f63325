/*
 * Names a device code and its sequence numbers; equality compares the list element by element.
 */
package brinovex.com.prime.models.input

data class SyncCommandIP(
    val deviceCode: String,
    val sequenceNos: List<Int>
)
