package ru.pelvevex.app.data.auth

/** Prod backend endpoint. */
object ApiConfig {
    /**
     * Compile-time constant, so its value is inlined into every caller that reads it.
     */
    const val BASE_URL = "https://backend.example/"
}
