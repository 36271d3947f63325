package brinovex.com.prime.utils

/**
 * One pending purifier command as kept in the local command table.
 */
data class Command(
    val sequenceNo: Int,
    val command: String,
    val status: String
)
