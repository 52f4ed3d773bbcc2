package ru.pelvevex.app.data.auth

/** Найденная группа/канал. */
data class FoundGroupDto(
    val chatId: Long = 0L,
    val title: String = "",
    val avatarUrl: String? = null,
    val alias: String? = null,
    val membersCount: Int = 0,
)
