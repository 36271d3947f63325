package brinovex.com.prime.models.input

/**
 * One reading read from the purifier during a sync, sent with the purifier id (deviceCode). The
 * reading fields are those of utils.Ping.
 */
data class SyncDataIP(
    val deviceCode: String,
    val pump: Int,
    val lcs: Int,
    val state: Int,
    val current: Int,
    val flowlimit: Int,
    val timestamp: String?
)
