package ru.pelvevex.app.data.auth

/**
 * One page of a chat's media of one type; total counts every item of that type, not just the page.
 */
data class ChatContentResponse(
    val ok: Boolean = false,
    val items: List<MessageDto> = emptyList(),
    val total: Int = 0,
    val error: String? = null,
)
