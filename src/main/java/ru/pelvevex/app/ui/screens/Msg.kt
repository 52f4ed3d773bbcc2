/*
 * Holds one chat message as an immutable value, with a single class carrying the fields for every
 * message kind while the fields a kind does not use keep their defaults.
 */
package ru.pelvevex.app.ui.screens

import ru.pelvevex.app.data.auth.ReactionDto

/**
 * Only id, kind and mine have to be given, and every other field falls back to an empty string,
 * zero, false or an empty list, except dayKey, which defaults to -1. All properties are val, so
 * updating a single flag such as progress or failed means building a new instance with copy.
 * Equality compares every field, reactions included.
 */
data class Msg(
    val id: Int,
    val kind: MsgKind,
    val mine: Boolean,
    val text: String = "",
    val time: String = "",
    val caption: String = "",
    val duration: String = "",
    val mediaUrl: String = "",
    val fileName: String = "",
    val fileSize: Long = 0,
    val poster: String = "",
    val thumbUrl: String = "",
    val width: Int = 0,
    val height: Int = 0,
    val durationSec: Int = 0,
    val read: Boolean = false,
    val played: Boolean = false,
    val edited: Boolean = false,
    val dayKey: Long = -1L,
    val dayLabel: String = "",
    val dateFull: String = "",
    val dateLong: String = "",
    val uploading: Boolean = false,
    val progress: Float = 0f,
    val failed: Boolean = false,
    val isNote: Boolean = false,
    val replyText: String = "",
    val replyMine: Boolean = false,
    val replyKind: String = "",
    val replyToId: Int = 0,
    val groupId: String = "",
    val groupPos: Int = 0,
    val reactions: List<ReactionDto> = emptyList(),
    val link: String = "",
    val senderId: Long = 0,
    val senderName: String = "",
    val senderPelvevexId: String = "",
    val senderAvatarUrl: String = "",
    val sysType: String = "",
    // Закреп: отмечено админом / отмечено мной.
    val pinnedByAdmin: Boolean = false,
    val pinnedByMe: Boolean = false,
    val storyId: Long = 0,
    val storyPreview: String = "",
    val storyShare: Boolean = false,
    val storyAuthorVid: String = "",
    // «Пересланное сообщение»: автор-исходник (имя/ID).
    val forwardedFromName: String = "",
    val forwardedFromPelvevexId: String = "",
)
