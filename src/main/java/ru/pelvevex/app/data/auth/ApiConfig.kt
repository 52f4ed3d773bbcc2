package ru.pelvevex.app.data.auth

/** Prod backend endpoint. */
object ApiConfig {
    /**
     * Compile-time constant, so its value is inlined into every caller that reads it.
     */
    const val BASE_URL = "https://backend.example/"

    /** JVM system property that points every host of the app at one origin, e.g. http://127.0.0.1:8080. */
    const val SERVER_PROPERTY = "pelvevex.server"

    /** The origin of [SERVER_PROPERTY] without a trailing slash, read on every call; null when unset. */
    val server: String? get() = System.getProperty(SERVER_PROPERTY)?.trim()?.trimEnd('/')?.ifEmpty { null }

    /** REST base for Retrofit, ending with "/". */
    val baseUrl: String get() = at(BASE_URL)

    /**
     * [url] with its scheme and host swapped for the [server] origin (ws/wss stay sockets), path and
     * query kept; unchanged when the setting is absent. "wss://chat.example/ws" becomes
     * "ws://127.0.0.1:8080/ws".
     */
    fun at(url: String): String {
        val origin = server ?: return url
        val rest = url.substringAfter("://")
        val path = rest.indexOfAny(charArrayOf('/', '?')).let { if (it < 0) "" else rest.substring(it) }
        return (if (url.startsWith("ws")) origin.replaceFirst("http", "ws") else origin) + path
    }
}
