/*
 * Carries a mute duration as a string, which must be given since it has no default.
 */
package ru.pelvevex.app.data.auth

data class MuteRequest(
    val duration: String
)
