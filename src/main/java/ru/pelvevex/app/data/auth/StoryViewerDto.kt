/*
 * Describes one story viewer: identity, avatar, view time and whether they liked it.
 */
package ru.pelvevex.app.data.auth

data class StoryViewerDto(
    val id: Long = 0L,
    val name: String = "",
    val pelvevexId: String = "",
    val avatarUrl: String? = null,
    val viewedAt: String? = null,
    val liked: Boolean = false,
)
