// Stand-in for the SDK's server, which cannot be had here: a small working replacement of the five
// endpoints of api.service.VerificationApi, on this machine. It is started with an SDK key, secret and
// port; it checks the key and secret, issues access and refresh tokens that expire, requires
// "Authorization: Bearer <access token>" and "APP-KEY: <sdk key>" on the other calls, stores each
// uploaded file and each submitted verification, and returns a verification by its id. The SDK config
// it returns is the settings file beside it (sdk-config.json). Every path may carry one leading
// segment (the environment's, such as /production/), which is ignored.
package stub.server

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class VerificationServerStub(
    private val sdkKey: String,
    private val sdkSecret: String,
    port: Int = 0,
    private val tokenLifetimeSeconds: Long = 3600,
    private val sdkConfig: JsonObject = JsonParser.parseString(File(CONFIG_FILE).readText()).asJsonObject
) : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    private val accessTokens = ConcurrentHashMap<String, Long>()
    private val refreshTokens = ConcurrentHashMap<String, Long>()

    /** The stored files, by file key. */
    val artifacts = ConcurrentHashMap<String, ByteArray>()

    /** The stored verifications as they were submitted, by id. */
    val verifications = ConcurrentHashMap<String, JsonObject>()

    /** Each request received, as its method and endpoint, e.g. "POST authenticate". */
    val requests = java.util.concurrent.ConcurrentLinkedQueue<String>()

    val port: Int get() = server.address.port

    init {
        server.createContext("/") { exchange ->
            try {
                handle(exchange)
            } catch (e: Exception) {
                respond(exchange, 500, message(e.message ?: "Server error"))
            }
        }
        server.start()
    }

    /** The base URL of an environment's path, as the SDK's setting for it names it. */
    fun baseUrl(environment: String = "production") = "http://localhost:$port/$environment/"

    override fun close() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val segments = exchange.requestURI.path.split('/').filter { it.isNotEmpty() }
            .let { if (it.firstOrNull() in ENDPOINTS) it else it.drop(1) }
        val method = exchange.requestMethod
        requests += "$method ${segments.joinToString("/")}"
        when {
            method == "POST" && segments == listOf("authenticate") -> authenticate(exchange)
            method == "POST" && segments == listOf("token-refresh") -> refresh(exchange)
            method == "POST" && segments == listOf("submit-an-artifact") -> authorized(exchange) { upload(it) }
            method == "POST" && segments == listOf("verification") -> authorized(exchange) { submit(it) }
            method == "GET" && segments.size == 2 && segments[0] == "verification" ->
                authorized(exchange) { fetch(it, segments[1]) }
            else -> respond(exchange, 404, message("No such endpoint"))
        }
    }

    private fun authenticate(exchange: HttpExchange) {
        val body = jsonBody(exchange)
        if (body["sdk_key"]?.asString != sdkKey || body["sdk_secret"]?.asString != sdkSecret) {
            respond(exchange, 401, message("Invalid SDK key or secret"))
            return
        }
        val now = now()
        val access = newToken(accessTokens, now + tokenLifetimeSeconds)
        val refresh = newToken(refreshTokens, now + tokenLifetimeSeconds * 24)
        val config = sdkConfig.deepCopy().apply {
            addProperty("sandbox_sdk_key", sdkKey)
            addProperty("sandbox_sdk_secret", sdkSecret)
        }
        val data = JsonObject().apply {
            addProperty("access_token", access)
            addProperty("refresh_token", refresh)
            addProperty("access_token_expiry", tokenLifetimeSeconds)
            addProperty("refresh_token_expiry", tokenLifetimeSeconds * 24)
            addProperty("access_token_expire_at", now + tokenLifetimeSeconds)
            addProperty("refresh_token_expire_at", now + tokenLifetimeSeconds * 24)
            addProperty("type", "Bearer")
            add("sdk_config", config)
        }
        respond(exchange, 200, message("Authenticated").apply { add("data", data) })
    }

    private fun refresh(exchange: HttpExchange) {
        val token = jsonBody(exchange)["refresh_token"]?.asString
        val expiresAt = token?.let { refreshTokens[it] }
        if (expiresAt == null || expiresAt < now()) {
            respond(exchange, 401, message("Invalid or expired refresh token"))
            return
        }
        val expireAt = now() + tokenLifetimeSeconds
        val access = newToken(accessTokens, expireAt)
        val data = JsonObject().apply {
            addProperty("access_token", access)
            addProperty("access_token_expire_at", expireAt)
        }
        respond(exchange, 200, message("Token refreshed").apply { add("data", data) })
    }

    private fun authorized(exchange: HttpExchange, then: (HttpExchange) -> Unit) {
        val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
        val expiresAt = token?.let { accessTokens[it] }
        when {
            expiresAt == null || expiresAt < now() -> respond(exchange, 401, message("Invalid or expired access token"))
            exchange.requestHeaders.getFirst("APP-KEY") != sdkKey -> respond(exchange, 403, message("Invalid APP-KEY"))
            else -> then(exchange)
        }
    }

    private fun upload(exchange: HttpExchange) {
        val type = exchange.requestHeaders.getFirst("Content-Type") ?: ""
        val boundary = type.substringAfter("boundary=", "").trim('"')
        val file = if (boundary.isEmpty()) null else filePart(exchange.requestBody.readBytes(), boundary)
        if (file == null || file.isEmpty()) {
            respond(exchange, 400, message("A multipart part named \"file\" is required"))
            return
        }
        val key = "file_" + UUID.randomUUID().toString().replace("-", "")
        artifacts[key] = file
        val data = JsonObject().apply { addProperty("file_key", key) }
        respond(exchange, 200, message("Artifact stored").apply { add("data", data) })
    }

    /** The content of the multipart part named "file". */
    private fun filePart(body: ByteArray, boundary: String): ByteArray? {
        val text = String(body, Charsets.ISO_8859_1)
        for (part in text.split("--$boundary")) {
            val headerEnd = part.indexOf("\r\n\r\n")
            if (headerEnd < 0 || !part.substring(0, headerEnd).contains("name=\"file\"")) continue
            return part.substring(headerEnd + 4).removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
        }
        return null
    }

    private fun submit(exchange: HttpExchange) {
        val body = jsonBody(exchange)
        val artifactKeys = body.getAsJsonObject("artifacts")?.entrySet()
            ?.map { it.value.asString }?.filter { it.isNotEmpty() } ?: emptyList()
        val unknown = artifactKeys.filter { !artifacts.containsKey(it) }
        if (body["type"] == null || body["status"] == null || unknown.isNotEmpty()) {
            val reason = if (unknown.isNotEmpty()) "Unknown artifact keys: $unknown" else "type and status are required"
            respond(exchange, 400, message(reason))
            return
        }
        val id = UUID.randomUUID().toString()
        verifications[id] = body
        val data = JsonObject().apply { addProperty("verification_id", id) }
        respond(exchange, 200, message("Verification stored").apply { add("data", data) })
    }

    private fun fetch(exchange: HttpExchange, id: String) {
        val stored = verifications[id]
        if (stored == null) {
            respond(exchange, 404, message("Verification not found"))
            return
        }
        val status = stored["status"].asInt
        val data = JsonObject().apply {
            addProperty("id", id)
            add("data", stored["data"])
            add("metadata", stored["metadata"])
            add("artifacts", stored["artifacts"])
            add("type", JsonObject().apply { addProperty("id", stored["type"].asInt) })
            add("status", JsonObject().apply {
                addProperty("id", status)
                addProperty("name", if (status == 1) "completed" else "failed")
            })
            add("status_notes", com.google.gson.JsonArray().apply {
                stored["status_notes"]?.takeIf { !it.isJsonNull }?.asString?.split(',')
                    ?.filter { it.isNotEmpty() }?.forEach { add(it) }
            })
        }
        respond(exchange, 200, message("Verification found").apply {
            addProperty("consolidated_message", if (status == 1) "Verification completed" else "Verification failed")
            add("data", data)
        })
    }

    private fun newToken(store: MutableMap<String, Long>, expiresAt: Long): String =
        UUID.randomUUID().toString().replace("-", "").also { store[it] = expiresAt }

    private fun now() = System.currentTimeMillis() / 1000

    private fun jsonBody(exchange: HttpExchange): JsonObject =
        JsonParser.parseString(String(exchange.requestBody.readBytes(), Charsets.UTF_8).ifBlank { "{}" }).asJsonObject

    private fun message(text: String) = JsonObject().apply { addProperty("message", text) }

    private fun respond(exchange: HttpExchange, status: Int, body: JsonObject) {
        val bytes = body.toString().toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    companion object {
        const val CONFIG_FILE = "stubs/stub/server/sdk-config.json"
        private val ENDPOINTS = setOf("authenticate", "token-refresh", "submit-an-artifact", "verification")
    }
}
