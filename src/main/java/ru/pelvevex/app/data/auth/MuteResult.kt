/*
 * Mute state pair whose two fields, unlike MuteResponse's, have no defaults.
 */
package ru.pelvevex.app.data.auth

data class MuteResult(
    val muted: Boolean,
    val mutedUntil: Long
)
