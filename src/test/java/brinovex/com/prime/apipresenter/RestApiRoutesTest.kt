package brinovex.com.prime.apipresenter

import java.lang.reflect.Method
import java.time.LocalDate

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.FieldMap
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

import brinovex.com.prime.models.input.SignUpIp
import brinovex.com.prime.screens.StubbedApp
import brinovex.com.prime.utils.AppController
import stub.backend.Command
import stub.backend.Customer
import stub.backend.Ticket

/**
 * Every RestApi method, called once through the app's own service with the setting pointing at
 * the stub, in name order and with inputs naming things that exist, is answered with success.
 */
@RunWith(RobolectricTestRunner::class)
class RestApiRoutesTest : StubbedApp() {
    private val customer = Customer(1, PHONE, "Asha Rao", "asha@mail.example")

    @Before
    fun seedTheStub() {
        stub.customers += customer
        stub.purifiers.getValue(PID).owner = customer.userId
        stub.tickets += Ticket(1001, PID, "Leak", "Dripping tap", null, null)
        stub.commands += Command(PID, 1, "SET_LIMIT:300")
    }

    @Test
    fun everyMethodIsAnsweredWithSuccess() {
        val answers = RestApi::class.java.methods.sortedBy { it.name }.associate { it.name to call(it) }
        assertEquals(76, answers.size)
        assertEquals(emptyMap<String, Int>(), answers.filterValues { it !in 200..299 })
    }

    private fun call(method: Method): Int {
        val args = method.parameterTypes.mapIndexed { i, type -> argument(type, method.parameterAnnotations[i].toList()) }
        return (method.invoke(AppController.service, *args.toTypedArray()) as Call<*>).execute().code()
    }

    private fun argument(type: Class<*>, annotations: List<Annotation>): Any? {
        val name = annotations.firstNotNullOfOrNull { (it as? Path)?.value ?: (it as? Query)?.value }
        val part = MultipartBody.Part.createFormData("files", "shot.png", RequestBody.create(MediaType.parse("image/png"), byteArrayOf(1, 2, 3)))
        return when {
            annotations.any { it is FieldMap } -> hashMapOf("purifierid" to PID, "custid" to customer.userId, "appver" to "1.0", "androidver" to "14",
                "invoicePdf" to "", "ssid" to "HomeNet", "pass" to "secret123", "name" to "Ravi", "phno" to PHONE, "alternate_number" to "9000000001")
            annotations.any { it is Part } -> if (type == ArrayList::class.java) arrayListOf(part) else part
            annotations.any { it is Body } -> Gson().fromJson(body(type), type)
            type == Int::class.javaPrimitiveType -> if (name == "days") 3 else 1
            type == Boolean::class.javaPrimitiveType -> true
            else -> mapOf("phno" to PHONE, "phone" to PHONE, "caller" to PHONE, "receiver" to "9000000002", "deviceCode" to PID,
                "purifierId" to PID, "pid" to PID, "deviceId" to PID, "userId" to "1", "customerId" to customer.userId, "ticketId" to "1001",
                "jobTag" to "Leak", "issueType" to "Leak", "zipCode" to "560001", "choice" to "All", "days" to "30", "year" to "",
                "status" to "REGISTERED", "type" to "DON", "position" to "HOME", "api_key" to "key", "method" to "dial.connect").getValue(name!!)
        }
    }

    /** One body for every request type (each takes its own fields), read when the call is made: the OTP sent and orders created by then. */
    private fun body(type: Class<*>): JsonObject {
        val order = { gateway: String -> stub.orders.firstOrNull { it.gateway == gateway }?.id }
        val json = JsonParser.parseString("""{"phno":"$PHONE","phone":"$PHONE","otp":"${stub.otps[PHONE]}","email":"asha@mail.example",
            "firstname":"Asha","lastname":"Rao","customer_id":1,"name":"Asha Rao","alternate_number":"9000000001","t_and_c_version":"v1.0",
            "questions":[{"question_id":"Q1","response_text":"1-2"}],"purifierid":"$PID","purifier_id":"$PID","deviceCode":"$PID",
            "deviceid":"$PID","sourceDeviceCode":"$PID","targetDeviceCode":"PRM000006","liters":10,"botId":"A1:B2:C3:D4:E5:01",
            "connectivity":"BLE","customerAppSync":true,"current":130,"sequenceNos":[1],"custid":"${customer.userId}","issuetype":"Leak",
            "mode":0,"comments":"Dripping tap","ticket_id":1001,"ticketid":"1001","note":"Call first","inputTds":"400","outputTds":"50",
            "cf_technician_visit_date":"${LocalDate.now().plusDays(1)}","cf_technician_visit_time_slot":"09AM - 11AM",
            "answers":[{"question_key":"rating","answer_value":"5"},{"question_key":"resolved","answer_value":"Yes"}],
            "amount":399,"currency":"INR","rechargeid":"R30","rechargeId":"R30","installationId":"5001","installationid":5001,
            "payment_gateway":"EASEBUZZ","status":"SUCCESS","transactionKey":"${order("EASEBUZZ")}","rzOrderId":"${order("RAZORPAY")}",
            "rzPaymentId":"pay_1","rzSign":"signature","event":"relocation","plan_id":2,"refereeName":"Ravi","refereePhone":"9123456789",
            "referralCode":"${customer.referralCode}","city":"Pune","referral_type":"friend","refreshToken":"token",
            "userId":"${customer.userId}","successRedirectURI":"","failureRedirectURI":""}""").asJsonObject
        // Sign-up is for a phone that has no account yet.
        if (type == SignUpIp::class.java) json.addProperty("phone", "9123456780")
        return json
    }

    companion object {
        const val PHONE = "9876543210"
        const val PID = "PRM000001"
    }
}
