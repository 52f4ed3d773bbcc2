package ru.pelvevex.app.data.auth

/** Папка чатов. */
data class FolderDto(
    val id: Long,
    val name: String = "",
    val position: Int = 0,
    val pinned: Boolean = false,
    val collapsed: Boolean = false,
    val scope: String = "direct",
)
