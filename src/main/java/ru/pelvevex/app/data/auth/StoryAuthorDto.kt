package ru.pelvevex.app.data.auth

/** One author with stories. */
data class StoryAuthorDto(
    val userId: Long = 0L,
    val name: String = "",
    val pelvevexId: String = "",
    val avatarUrl: String? = null,
    val coverUrl: String? = null,
    val storiesCount: Int = 0,
    val unseenCount: Int = 0,
    val isMe: Boolean = false,
)
