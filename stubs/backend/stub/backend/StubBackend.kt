// Stands in for every server the app calls: its API server, the legacy portal's form pages, the
// order form, the web pages it reads, the voice-call service and the purifier's own access point.
// One in-memory HTTP server on 127.0.0.1 answers them all by path (the app's "prime.backend"
// setting sends every address here), computing each answer from the request and its state.
// The routes are split by area into the files beside this one.
package stub.backend

import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Random
import java.util.concurrent.CopyOnWriteArrayList

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer

/** A request the stub turns down: answered with this status and the message as plain text. */
class Rejected(val code: Int, message: String) : Exception(message)

fun reject(code: Int, message: String): Nothing = throw Rejected(code, message)

/** An answer other than JSON: plain text, HTML or an empty body. */
class Res(val code: Int, val body: String, val type: String = "text/plain; charset=utf-8")

class Req(val method: String, val path: String, val query: Map<String, String>, val body: String, val params: List<String>) {
    val form: Map<String, String> by lazy { decode(body) }
    val json: JsonObject by lazy { JsonParser.parseString(body.ifBlank { "{}" }) as? JsonObject ?: reject(400, "expected a JSON object") }

    /** The first of these JSON fields present, as text. */
    fun text(vararg names: String): String? =
        names.firstNotNullOfOrNull { name ->
            json.get(name)?.takeUnless { it.isJsonNull }?.let { if (it.isJsonPrimitive) it.asString else it.toString() }
        }

    fun int(vararg names: String): Int? = text(*names)?.toDoubleOrNull()?.toInt()

    fun need(vararg names: String): String = text(*names)?.takeIf { it.isNotBlank() } ?: reject(400, "${names[0]} is required")
}

class StubBackend private constructor(port: Int) {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)
    private val routes = mutableListOf<Triple<String, Regex, (Req) -> Any?>>()
    internal val random = Random()
    val url: String get() = "http://127.0.0.1:${server.address.port}"
    val log: MutableList<String> = CopyOnWriteArrayList()

    // The state, plain data that tests may read and seed.
    val customers = mutableListOf<Customer>()
    val purifiers = Catalogue.purifiers().associateByTo(linkedMapOf()) { it.id }
    val tickets = mutableListOf<Ticket>()
    val leads = mutableListOf<Lead>()
    val commands = mutableListOf<Command>()
    val orders = mutableListOf<Order>()
    val otps = mutableMapOf<String, String>()
    /** Requests for a new purifier, from the order form and the legacy portal. */
    val requests = mutableListOf<Map<String, String>>()
    /** The help desk's phone number in the support contacts; null while none is set up (the contacts call fails). */
    var supportPhone: String? = "01234567890"
    /** The purifier whose set-up access point the phone is on (the fixed address 192.168.45.1). */
    var accessPoint = "PRM000002"

    init {
        accounts()
        purifierRoutes()
        payments()
        support()
        server.createContext("/") { exchange -> handle(exchange) }
    }

    fun stop() = server.stop(0)

    fun say(line: String) {
        log += line
        println(line)
    }

    /** A route; "{}" in the path takes one segment, handed over in Req.params. */
    internal fun on(method: String, path: String, handler: (Req) -> Any?) {
        routes += Triple(method, Regex(Regex.escape(path).replace("{}", "\\E([^/]+)\\Q")), handler)
    }

    internal fun purifier(id: String?): Purifier = purifiers[id?.uppercase()] ?: reject(400, "unknown purifier $id")

    internal fun customer(key: String?): Customer =
        customers.firstOrNull { key == it.phone || key == it.userId || key == it.id.toString() } ?: reject(400, "unknown customer $key")

    internal fun ticket(id: Int?): Ticket = tickets.firstOrNull { it.id == id } ?: reject(400, "unknown ticket $id")

    private fun handle(exchange: HttpExchange) {
        val uri = exchange.requestURI
        val res = try {
            val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            val match = routes.firstNotNullOfOrNull { (method, pattern, handler) ->
                pattern.matchEntire(uri.path)?.takeIf { method == exchange.requestMethod }?.let { handler to it.groupValues.drop(1) }
            } ?: reject(404, "no route for ${exchange.requestMethod} ${uri.path}")
            val request = Req(exchange.requestMethod, uri.path, decode(uri.rawQuery ?: ""), body, match.second)
            when (val answer = synchronized(this) { match.first(request) }) {
                is Res -> answer
                null, Unit -> Res(200, "")
                else -> Res(200, gson.toJson(answer), "application/json")
            }
        } catch (e: Rejected) {
            Res(e.code, e.message!!)
        } catch (e: Exception) {
            Res(400, "bad request: $e")
        }
        say("${exchange.requestMethod} $uri -> ${res.code}")
        val bytes = res.body.toByteArray()
        exchange.responseHeaders.add("Content-Type", res.type)
        exchange.sendResponseHeaders(res.code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    companion object {
        internal val gson = Gson()

        /** Starts a stub on 127.0.0.1 at this port (0: any free port). */
        fun start(port: Int = 0): StubBackend = StubBackend(port).also { it.server.start() }
    }
}

/** The usual answer envelope: body, message, success (and failCode, which some models read). */
fun answer(body: Any?, message: String = "OK", success: Boolean = true) =
    mapOf("body" to body, "message" to message, "success" to success, "failCode" to 0)

internal fun decode(text: String): Map<String, String> = text.split('&').filter { it.isNotEmpty() }.associate {
    URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
}

internal fun phone(text: String?): String = text?.takeIf { it.matches(Regex("\\d{10}")) } ?: reject(400, "invalid phone number $text")

internal fun iso(time: LocalDateTime): String = time.format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'.000+00:00'"))

internal fun stamp(time: LocalDateTime): String = time.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))

internal fun daysTo(date: LocalDate): Int = ChronoUnit.DAYS.between(LocalDate.now(), date).toInt()

/** Runs the stub on its own: `main [port]`, 8080 unless given; it prints its URL and then its log. */
fun main(args: Array<String>) {
    val stub = StubBackend.start(args.firstOrNull()?.toInt() ?: 8080)
    println("Stub backend at ${stub.url}; start the app with -Dprime.backend=${stub.url}")
}
