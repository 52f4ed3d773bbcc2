/*
 * Response holding one message id, which defaults to 0, plus optional error text.
 */
package ru.pelvevex.app.data.auth

data class MessageAtDayResponse(
    val ok: Boolean = false,
    val messageId: Long = 0,
    val error: String? = null
)
