// Backend stand-in for the ru.pelvevex.app tests and start command: request/response helpers (routing,
// JSON, multipart, times). This is a test double that replaces the app's backend; it is not the real server.
package stub.backend

import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import okio.ByteString
import okio.ByteString.Companion.encodeUtf8
import java.time.Instant
import java.time.temporal.ChronoUnit

/** Every failure answers {"ok":false,"error":text,"code":slug} with a 4xx status. */
class ApiError(val status: Int, message: String, val code: String = "error") : RuntimeException(message)

fun fail(status: Int, text: String, code: String = "error"): Nothing = throw ApiError(status, text, code)

internal val gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()

fun now(): Long = System.currentTimeMillis()

/** UTC ISO time, e.g. 2024-05-01T12:34:56Z. */
fun iso(ms: Long?): String? = ms?.let { Instant.ofEpochMilli(it).truncatedTo(ChronoUnit.SECONDS).toString() }

fun ok(vararg pairs: Pair<String, Any?>): Map<String, Any?> = linkedMapOf<String, Any?>("ok" to true).apply { putAll(pairs) }

fun jsonResponse(status: Int, body: Any?): MockResponse = MockResponse().setResponseCode(status)
    .setHeader("Content-Type", "application/json; charset=utf-8").setBody(gson.toJson(body))

fun bytesResponse(bytes: ByteArray, type: String, range: String?): MockResponse {
    val r = MockResponse().setHeader("Content-Type", type).setHeader("Accept-Ranges", "bytes")
    val m = range?.let { Regex("bytes=(\\d*)-(\\d*)").matchEntire(it.trim()) }
    if (m == null) return r.setBody(Buffer().write(bytes))
    val (a, b) = m.destructured
    val size = bytes.size.toLong()
    val start = if (a.isEmpty()) maxOf(0L, size - (b.toLongOrNull() ?: 0L)) else a.toLong()
    val end = if (a.isEmpty() || b.isEmpty()) size - 1 else minOf(b.toLong(), size - 1)
    if (start >= size || start > end) return r.setResponseCode(416).setHeader("Content-Range", "bytes */$size")
    return r.setResponseCode(206).setHeader("Content-Range", "bytes $start-$end/$size")
        .setBody(Buffer().write(bytes, start.toInt(), (end - start + 1).toInt()))
}

class Part(val name: String, val fileName: String?, val contentType: String?, val bytes: ByteArray) {
    val text: String get() = String(bytes, Charsets.UTF_8)
}

/** multipart/form-data as okhttp writes it: "--b\r\n" headers "\r\n\r\n" content "\r\n--b" … "--b--". */
fun parseMultipart(contentType: String?, body: ByteString): List<Part> {
    val boundary = contentType?.let { Regex("boundary=\"?([^\";]+)\"?").find(it)?.groupValues?.get(1) } ?: return emptyList()
    val delim = "--$boundary".encodeUtf8()
    val crlf2 = "\r\n\r\n".encodeUtf8()
    val parts = mutableListOf<Part>()
    var pos = body.indexOf(delim)
    while (pos >= 0) {
        val start = pos + delim.size + 2
        if (start > body.size || body.substring(pos + delim.size, minOf(body.size, pos + delim.size + 2)).utf8() == "--") break
        val next = body.indexOf(delim, start)
        if (next < 0) break
        val chunk = body.substring(start, maxOf(start, next - 2))
        val hEnd = chunk.indexOf(crlf2)
        val headers = if (hEnd < 0) "" else chunk.substring(0, hEnd).utf8()
        val content = if (hEnd < 0) chunk else chunk.substring(hEnd + 4)
        fun disp(key: String) = Regex("(?i)[; ]$key=\"([^\"]*)\"").find(headers)?.groupValues?.get(1)
        val type = Regex("(?im)^content-type:\\s*(.+)$").find(headers)?.groupValues?.get(1)?.trim()
        parts += Part(disp("name") ?: "", disp("filename"), type, content.toByteArray())
        pos = next
    }
    return parts
}

fun guessType(name: String?): String = when (name?.substringAfterLast('.', "")?.lowercase()) {
    "jpg", "jpeg" -> "image/jpeg"; "png" -> "image/png"; "webp" -> "image/webp"; "gif" -> "image/gif"
    "mp4" -> "video/mp4"; "mov" -> "video/quicktime"; "webm" -> "video/webm"; "3gp" -> "video/3gpp"; "mkv" -> "video/x-matroska"
    "m4a" -> "audio/mp4"; "mp3" -> "audio/mpeg"; "ogg", "oga", "opus" -> "audio/ogg"; "aac" -> "audio/aac"; "wav" -> "audio/wav"
    "pdf" -> "application/pdf"; "txt" -> "text/plain; charset=utf-8"; "json" -> "application/json"
    "apk" -> "application/vnd.android.package-archive"
    else -> "application/octet-stream"
}

/** One request as the handlers see it: path parameters, query, JSON body, multipart parts, the caller. */
class Ctx(val req: RecordedRequest, val params: Map<String, String>, private val store: Store) {
    val raw: ByteString by lazy { req.body.readByteString() }
    val json: JsonObject by lazy {
        if (raw.size == 0) JsonObject() else runCatching { JsonParser.parseString(raw.utf8()).asJsonObject }
            .getOrElse { fail(400, "The request body is not a JSON object", "bad_json") }
    }
    val parts: List<Part> by lazy { parseMultipart(req.getHeader("Content-Type"), raw) }
    fun query(name: String): String? = req.requestUrl?.queryParameter(name)
    fun param(name: String): String = params.getValue(name)
    fun id(name: String = "id"): Long = params[name]?.toLongOrNull() ?: fail(404, "Not found", "not_found")
    fun text(name: String): String? = parts.firstOrNull { it.name == name && it.fileName == null }?.text
    /** The uploaded file: the part with a file name (other than [except]), or the part named "file". */
    fun file(except: String? = null): Part = parts.firstOrNull { it.fileName != null && it.name != except }
        ?: parts.firstOrNull { it.name == "file" } ?: fail(400, "No file in the request", "no_file")
    val token: String? by lazy {
        req.getHeader("Authorization")?.removePrefix("Bearer")?.trim()?.takeIf { it.isNotEmpty() }
    }
    val me: User by lazy { store.userByToken(token) ?: fail(401, "Please sign in again", "unauthorized") }
}

// JSON body accessors: a missing or null key reads as null.
fun JsonObject.el(key: String): JsonElement? = get(key)?.takeIf { !it.isJsonNull }
fun JsonObject.str(key: String): String? = el(key)?.let { if (it.isJsonPrimitive) it.asString else null }
fun JsonObject.long(key: String): Long? = el(key)?.let { runCatching { it.asLong }.getOrNull() }
fun JsonObject.int(key: String): Int? = long(key)?.toInt()
fun JsonObject.bool(key: String): Boolean? = el(key)?.let { e ->
    if (e.isJsonPrimitive && e.asJsonPrimitive.isBoolean) e.asBoolean else e.asString.lowercase().let { it == "true" || it == "1" }
}
fun JsonObject.longs(key: String): List<Long>? = el(key)?.let { e ->
    if (e.isJsonArray) e.asJsonArray.mapNotNull { runCatching { it.asLong }.getOrNull() } else runCatching { listOf(e.asLong) }.getOrNull()
}

/** Routes tried in the order they were added, so literal segments go before {params}. */
class Router {
    private class Route(val method: String, val segs: List<String>, val h: (Ctx) -> Any)
    private val routes = mutableListOf<Route>()
    fun add(method: String, pattern: String, h: (Ctx) -> Any) { routes += Route(method, pattern.split('/'), h) }
    fun get(p: String, h: (Ctx) -> Any) = add("GET", p, h)
    fun post(p: String, h: (Ctx) -> Any) = add("POST", p, h)
    fun patch(p: String, h: (Ctx) -> Any) = add("PATCH", p, h)
    fun delete(p: String, h: (Ctx) -> Any) = add("DELETE", p, h)

    /** The most specific match wins: a literal segment beats a {param} at the same place, earlier places first. */
    fun find(method: String, path: List<String>): Pair<(Ctx) -> Any, Map<String, String>>? {
        var pathMatched = false
        var best: Pair<Route, Map<String, String>>? = null
        for (r in routes) {
            if (r.segs.size != path.size) continue
            val params = HashMap<String, String>()
            val hit = r.segs.indices.all { i ->
                val s = r.segs[i]
                if (s.startsWith("{")) { params[s.trim('{', '}')] = path[i]; path[i].isNotEmpty() } else s == path[i]
            }
            if (!hit) continue
            pathMatched = true
            if (r.method == method && (best == null || key(r) > key(best.first))) best = r to params
        }
        best?.let { return it.first.h to it.second }
        if (pathMatched) fail(405, "Method not allowed", "method")
        return null
    }

    private fun key(r: Route) = r.segs.joinToString("") { if (it.startsWith("{")) "0" else "1" }
}
