/*
 * Carries input and output TDS readings as strings, with ticket and purifier ids; nothing here
 * checks that the readings are numbers.
 */
package brinovex.com.prime.models.input

data class SubmitTdsIp(
    val inputTds: String,
    val ticketid: String,
    val outputTds: String,
    val purifierid: String
)
