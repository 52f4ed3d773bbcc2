/*
 * Immutable state for a chat screen: peer, pinned messages, mute, presence, errors and group
 * settings. Every field has a default, so ChatUi() is an empty, non-loading state.
 */
package ru.pelvevex.app.ui.screens

/**
 * Every field is a val, so a changed state needs a new instance, for example from the generated
 * copy().
 */
data class ChatUi(
    val loading: Boolean = false,
    val peerName: String = "",
    val peerAvatarUrl: String? = null,
    val pinnedMessageIds: List<Int> = emptyList(),
    val adminPinnedMessageIds: List<Int> = emptyList(),
    val myPinnedMessageIds: List<Int> = emptyList(),
    val muted: Boolean = false,
    val mutedUntil: Long = 0,
    val hasMore: Boolean = false,
    val online: Boolean = false,
    val lastSeen: String? = null,
    val error: String? = null,
    // Групповой чат
    val membersCount: Int = 0,
    val myRole: String = "member",
    val joinMode: String = "open",
    val membersCanPin: Boolean = true,
)
