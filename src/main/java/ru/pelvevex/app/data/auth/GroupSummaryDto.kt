/*
 * Describes one group chat for a list: title, role, member count, last-message preview, unread
 * count, mute, folder and pin state.
 */
package ru.pelvevex.app.data.auth

/**
 * Only chatId must be passed; every other field has a default, such as "member" for myRole.
 */
data class GroupSummaryDto(
    val chatId: Long,
    val title: String = "",
    val avatarUrl: String? = null,
    val myRole: String = "member",
    val membersCount: Int = 0,
    val lastKind: String? = null,
    val lastBody: String? = null,
    val lastSenderName: String? = null,
    val lastAt: String? = null,
    val lastMine: Boolean = false,
    val matched: Boolean = false,
    val countryCode: String? = null,
    val cityId: String? = null,
    val unread: Int = 0,
    val muted: Boolean = false,
    val mutedUntil: Long = 0L,
    val folderId: Long? = null,
    val sortPos: Int = 0,
    val pinned: Boolean = false
)
