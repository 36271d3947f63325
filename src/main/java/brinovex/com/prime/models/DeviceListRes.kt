/*
 * Wraps one nullable result, so callers must null-check before reading it.
 */
package brinovex.com.prime.models

data class DeviceListRes(
    val result: DeviceListResResult?
)
