// Backend stand-in for the ru.pelvevex.app tests and start command: an in-memory server on one loopback
// port (okhttp3 MockWebServer with a Dispatcher) that serves the REST API of AuthApi.kt, the realtime
// WebSocket (/ws?token=…), uploaded files, sticker images and the update check. A test double; not the real server.
package stub.backend

import com.google.gson.JsonParser
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import java.net.InetAddress
import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

class BackendStub {
    private val server = MockWebServer()
    private val store = Store()
    private val router = Router().also { store.accountRoutes(it); store.chatRoutes(it); store.groupRoutes(it); store.storyRoutes(it) }
    private val stickerImages = ConcurrentHashMap<String, ByteArray>()
    private class Update(val name: String, val code: Int, val apk: ByteArray, val required: Boolean, val changelog: List<String>) {
        val sha256: String = MessageDigest.getInstance("SHA-256").digest(apk).joinToString("") { "%02x".format(it) }
    }
    @Volatile private var update: Update? = null

    /** "http://127.0.0.1:PORT" once started. */
    var origin: String = ""
        private set

    /** Starts on 127.0.0.1 ([port] 0 = a free one) and returns the origin, e.g. "http://127.0.0.1:41234". */
    fun start(port: Int = 0): String {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = handle(request)
            // read with this response's throttle: the request body
            override fun peek(): MockResponse = if (slowUploads) MockResponse().throttleBody(1024, 100, TimeUnit.MILLISECONDS) else super.peek()
        }
        server.start(InetAddress.getByName("127.0.0.1"), port)
        origin = "http://127.0.0.1:${server.port}"
        store.origin = origin
        return origin
    }

    /** The realtime socket's base URL, "ws://127.0.0.1:PORT/ws" (the client adds ?token=…). */
    val wsUrl: String get() = origin.replaceFirst("http", "ws") + "/ws"

    fun shutdown() {
        synchronized(store) { store.sockets.values.flatten().forEach { it.close(1001, "server stopped") }; store.sockets.clear() }
        server.shutdown()
    }

    /** The e-mail confirmation token last issued to [email] (mail is not sent), or null once used. */
    fun verifyToken(email: String): String? = synchronized(store) { store.verifyTokens[email.trim().lowercase()] }

    /** The password-reset token last issued to [email] by forgot-password, or null. */
    fun resetToken(email: String): String? = synchronized(store) { store.resetTokens[email.trim().lowercase()] }

    /** The phone code last issued to [pelvevexId] by api/me/phone/request-code, or null. */
    fun phoneCode(pelvevexId: String): String? = synchronized(store) { store.userByVid(pelvevexId)?.phoneCode }

    /** For tests only: adds V-coins to an account (balances start at 0) and returns the new balance. */
    fun grantCoins(pelvevexId: String, amount: Int): Int = synchronized(store) {
        val u = store.userByVid(pelvevexId) ?: throw IllegalArgumentException("no user @$pelvevexId")
        u.vcoins += amount
        u.vcoins
    }

    /** For tests only: while true, request bodies are read at 1 KB per 100 ms, as over a slow network. */
    @Volatile var slowUploads = false

    /** Whether [pelvevexId] has a realtime socket open. */
    fun connected(pelvevexId: String): Boolean = synchronized(store) { store.userByVid(pelvevexId)?.let { !store.sockets[it.id].isNullOrEmpty() } == true }

    /** Receives the text of every mail that would have been sent (verify/reset tokens). */
    fun onMail(log: ((String) -> Unit)?) { synchronized(store) { store.mailLog = log } }

    /** Serves GET /downloads/android/latest.json for this version and the APK bytes beside it (404 until set). */
    fun setLatestUpdate(versionName: String, versionCode: Int, apkBytes: ByteArray, required: Boolean = false, changelog: List<String> = emptyList()) {
        update = Update(versionName, versionCode, apkBytes, required, changelog)
    }

    private fun handle(request: RecordedRequest): MockResponse {
        while (server.takeRequest(0, TimeUnit.MILLISECONDS) != null) Unit  // keep no log of served requests
        val segs = request.requestUrl?.pathSegments?.filter { it.isNotEmpty() } ?: emptyList()
        return try {
            when {
                segs == listOf("ws") -> socket(request)
                segs.size == 3 && segs[0] == "files" && request.method == "GET" -> {
                    val f = synchronized(store) { store.files["${segs[1]}/${segs[2]}"] } ?: fail(404, "File not found", "not_found")
                    bytesResponse(f.bytes, f.type, request.getHeader("Range"))
                }
                segs.size == 3 && segs[0] == "stickers" && request.method == "GET" -> {
                    val pack = stickerPacks.firstOrNull { it.id == segs[1] } ?: fail(404, "Sticker not found", "not_found")
                    val n = segs[2].removeSuffix(".png").toIntOrNull()?.takeIf { it in 1..pack.count } ?: fail(404, "Sticker not found", "not_found")
                    bytesResponse(stickerImages.getOrPut("${pack.id}/$n") { stickerPng(pack, n) }, "image/png", request.getHeader("Range"))
                }
                segs.size == 3 && segs[0] == "downloads" && segs[1] == "android" && request.method == "GET" -> {
                    val u = update ?: fail(404, "No update is published", "no_update")
                    if (segs[2] == "latest.json") jsonResponse(200, linkedMapOf("versionName" to u.name, "versionCode" to u.code,
                        "apkUrl" to "$origin/downloads/android/pelvevex-${u.code}.apk", "sha256" to u.sha256, "sizeBytes" to u.apk.size.toLong(),
                        "required" to u.required, "changelog" to u.changelog))
                    else if (segs[2] == "pelvevex-${u.code}.apk") bytesResponse(u.apk, guessType("x.apk"), request.getHeader("Range"))
                    else fail(404, "Not found", "not_found")
                }
                else -> synchronized(store) {
                    val (h, params) = router.find(request.method ?: "GET", segs) ?: fail(404, "Not found", "not_found")
                    when (val res = h(Ctx(request, params, store))) {
                        is MockResponse -> res
                        else -> jsonResponse(200, res)
                    }
                }
            }
        } catch (e: ApiError) {
            jsonResponse(e.status, linkedMapOf("ok" to false, "error" to e.message, "code" to e.code))
        } catch (e: Exception) {
            jsonResponse(500, linkedMapOf("ok" to false, "error" to "Server error: $e", "code" to "server_error"))
        }
    }

    /** /ws?token=…: sends {"type":"connected"} on open, takes the client's typing frames, tracks presence. */
    private fun socket(request: RecordedRequest): MockResponse {
        val token = request.requestUrl?.queryParameter("token")
        val userId = synchronized(store) { store.userByToken(token)?.id } ?: fail(401, "Please sign in again", "unauthorized")
        return MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) = synchronized(store) {
                store.sockets.getOrPut(userId) { mutableListOf() } += webSocket
                webSocket.send("""{"type":"connected"}""")
                store.users[userId]?.let { store.pushPresence(it) }
                Unit
            }
            override fun onMessage(webSocket: WebSocket, text: String) = synchronized(store) {
                val j = runCatching { JsonParser.parseString(text).asJsonObject }.getOrNull() ?: return@synchronized
                val me = store.users[userId]?.takeIf { !it.deleted } ?: return@synchronized
                if (j.str("type") != "typing") return@synchronized
                me.lastSeen = now()
                val chat = store.chats[j.long("toChatId") ?: 0]?.takeIf { it.active(userId) } ?: return@synchronized
                store.pushChat(chat, userId) { mapOf("type" to "typing", "chatId" to chat.id, "fromPelvevexId" to me.vid, "fromName" to me.name, "action" to (j.str("action") ?: "text")) }
            }
            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) { webSocket.close(1000, null) }
            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) { gone(webSocket) }
            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) { gone(webSocket) }
            private fun gone(ws: WebSocket): Unit = synchronized(store) {
                val list = store.sockets[userId] ?: return@synchronized
                if (!list.remove(ws)) return@synchronized
                if (list.isEmpty()) store.sockets.remove(userId)
                store.users[userId]?.let { it.lastSeen = now(); store.pushPresence(it) }
            }
        })
    }
}
