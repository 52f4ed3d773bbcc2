/*
 * Carries a nullable folder id, which stays null unless one is set.
 */
package ru.pelvevex.app.data.auth

data class MoveChatRequest(
    val folderId: Long? = null
)
