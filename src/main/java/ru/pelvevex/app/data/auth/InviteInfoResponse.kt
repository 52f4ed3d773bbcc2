/*
 * Describes an invite's chat: title, avatar, member count and membership flag, all with defaults.
 */
package ru.pelvevex.app.data.auth

data class InviteInfoResponse(
    val ok: Boolean = false,
    val chatId: Long = 0L,
    val title: String = "",
    val avatarUrl: String? = null,
    val membersCount: Int = 0,
    val member: Boolean = false,
    val error: String? = null
)
