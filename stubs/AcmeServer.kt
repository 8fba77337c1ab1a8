/*
 * Stand-in for the ACME server, which can't be had here: a loopback HTTP server doing the app's
 * three calls. /v1/link links the codes it was started with (a new phoneId and secret each time);
 * /v1/events and /v1/heartbeat check X-Signature (HMAC-SHA256 of the body) or answer 401; each
 * new eventId is counted once and printed as the speaker's sound. Answers carry the terminal's
 * status, which a caller sets.
 * Run alone: AcmeServer PORT CODE:Business:Label:SOURCE ...
 */
package stubs

import co.com.rentalix.soundbox.core.formatCop
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import org.json.JSONObject

class AcmeServer(port: Int, codes: List<String>) {
    private val links = codes.associate { it.split(":").let { p -> p[0] to p } }
    /** phoneId → secret, of every phone linked. */
    val secrets = ConcurrentHashMap<String, String>()
    /** eventId → amount, each counted once. */
    val events = ConcurrentHashMap<String, Double>()
    @Volatile var status = "ACTIVE"
    private val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    val port: Int get() = http.address.port

    init {
        http.createContext("/v1/") { ex -> ex.use { answer(it) } }
        http.start()
    }

    fun stop() = http.stop(0)

    private fun answer(ex: HttpExchange) {
        val body = ex.requestBody.readBytes()
        val req = JSONObject(String(body))
        val (code, out) = if (ex.requestURI.path == "/v1/link") link(req) else {
            val secret = secrets[ex.requestHeaders.getFirst("X-Phone-Id")]
            if (secret == null || sign(secret, body) != ex.requestHeaders.getFirst("X-Signature")) {
                401 to JSONObject().put("error", "Firma inválida")
            } else {
                if (ex.requestURI.path == "/v1/events" && events.putIfAbsent(req.getString("eventId"), req.getDouble("amount")) == null) {
                    println("🔊 ${formatCop(req.getDouble("amount"))} por ${req.getString("bank")}")
                }
                200 to JSONObject().put("terminalStatus", status)
            }
        }
        val bytes = out.toString().toByteArray()
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }

    private fun link(req: JSONObject): Pair<Int, JSONObject> {
        val p = links[req.optString("code")] ?: return 404 to JSONObject().put("error", "Código de vinculación no válido.")
        val phoneId = UUID.randomUUID().toString()
        val secret = UUID.randomUUID().toString()
        secrets[phoneId] = secret
        return 200 to JSONObject().put("phoneId", phoneId).put("secret", secret).put("serial", "SB-" + phoneId.take(6))
            .put("business", p[1]).put("label", p[2]).put("source", p[3]).put("terminalStatus", status)
    }

    private fun sign(secret: String, body: ByteArray): String {
        val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(secret.toByteArray(), "HmacSHA256")) }
        return mac.doFinal(body).joinToString("") { "%02x".format(it) }
    }
}

fun main(args: Array<String>) {
    val server = AcmeServer(args[0].toInt(), args.drop(1))
    println("ACME stand-in on http://127.0.0.1:${server.port}")
}
