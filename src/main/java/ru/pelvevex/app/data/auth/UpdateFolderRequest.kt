package ru.pelvevex.app.data.auth

/**
 * Партиальные обновления папки чатов. Передаём только то, что меняется.
 */
data class UpdateFolderRequest(
    val name: String? = null,
    val pinned: Boolean? = null,
    val collapsed: Boolean? = null,
)
