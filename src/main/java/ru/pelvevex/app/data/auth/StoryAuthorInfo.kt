package ru.pelvevex.app.data.auth

/** The story author. */
data class StoryAuthorInfo(
    val userId: Long = 0L,
    val name: String = "",
    val pelvevexId: String = "",
)
