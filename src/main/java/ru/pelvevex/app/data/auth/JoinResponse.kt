/*
 * Join result: the chat's id and title, or optional error text.
 */
package ru.pelvevex.app.data.auth

data class JoinResponse(
    val ok: Boolean = false,
    val chatId: Long = 0L,
    val title: String = "",
    val error: String? = null
)
