/*
 * Holds one message as an immutable value: a required id plus content, media, reply, sender,
 * story, pin and forward details, each with a default so an instance can be built from the id
 * alone.
 */
package ru.pelvevex.app.data.auth

/**
 * As a data class, equals and hashCode compare every constructor property, so two instances with
 * the same id but different read or edited flags are unequal; copy() gives a changed instance
 * while the original stays as it is.
 */
data class MessageDto(
    val id: Long,
    val kind: String = "text",
    val body: String = "",
    val fileName: String? = null,
    val fileSize: Long = 0,
    val duration: Int = 0,
    val poster: String? = null,
    val thumb: String? = null,
    val width: Int = 0,
    val height: Int = 0,
    val mine: Boolean = false,
    val read: Boolean = false,
    val played: Boolean = false,
    val edited: Boolean = false,
    val note: Boolean = false,
    val caption: String? = null,
    val groupId: String? = null,
    val groupPos: Int = 0,
    val reactions: List<ReactionDto>? = null,
    val replyTo: Long = 0,
    val replyText: String? = null,
    val replyMine: Boolean = false,
    val replyKind: String? = null,
    val createdAt: String? = null,
    val link: String? = null,
    val senderId: Long = 0,
    val senderName: String? = null,
    val senderPelvevexId: String? = null,
    val senderAvatarUrl: String? = null,
    val sysType: String? = null,
    val pinnedByAdmin: Boolean? = null,
    val pinnedByMe: Boolean? = null,
    val storyId: Long = 0,
    val storyPreview: String? = null,
    val storyMode: String? = null,
    val storyAuthorVid: String? = null,
    // Original author of a forwarded message.
    val forwardedFromName: String? = null,
    // Original author's PELVEVEX id.
    val forwardedFromPelvevexId: String? = null,
)
