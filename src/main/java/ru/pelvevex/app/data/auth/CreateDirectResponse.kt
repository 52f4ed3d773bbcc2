/*
 * Result of opening a direct chat: ok flag, chat id, peer, mute and presence state, or error text.
 */
package ru.pelvevex.app.data.auth

data class CreateDirectResponse(
    val ok: Boolean = false, val chatId: Long = 0, val peer: PeerDto? = null,
    val muted: Boolean = false, val mutedUntil: Long = 0,
    val online: Boolean = false, val lastSeen: String? = null,
    val error: String? = null,
)
