package ru.pelvevex.app.data.auth

/** One conversation in the chat list. */
data class ChatSummaryDto(
    val chatId: Long,
    val peerId: Long = 0,
    val peerName: String = "",
    // Peer's Pelvevex id.
    val peerPelvevexId: String = "",
    val peerAvatarUrl: String? = null,
    val lastKind: String? = null,     // kind of the last message
    val lastBody: String? = null,
    val lastAt: String? = null,       // time of the last message
    val lastMine: Boolean = false,
    val matched: Boolean = false,
    val unread: Int = 0,              // unread message count
    val muted: Boolean = false,       // conversation is muted
    val mutedUntil: Long = 0L,        // until when the conversation is muted
    // Read flag for the last message.
    val read: Boolean = false,
    // The conversation's folder id (nullable), its sort position and the pinned flag.
    val folderId: Long? = null,
    val sortPos: Int = 0,
    val pinned: Boolean = false
)
