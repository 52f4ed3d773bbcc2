/*
 * Reply with success and muted flags, a mutedUntil defaulting to 0, and an optional error.
 */
package ru.pelvevex.app.data.auth

data class MuteResponse(
    val ok: Boolean = false,
    val muted: Boolean = false,
    val mutedUntil: Long = 0L,
    val error: String? = null
)
