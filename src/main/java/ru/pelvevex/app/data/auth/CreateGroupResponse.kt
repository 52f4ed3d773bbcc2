/*
 * Result of creating a group: ok defaults to false, chatId to zero and title to empty.
 */
package ru.pelvevex.app.data.auth

data class CreateGroupResponse(
    val ok: Boolean = false, val chatId: Long = 0,
    val title: String = "", val error: String? = null
)
