/*
 * Result of a send: ok defaults to false, message and error to null.
 */
package ru.pelvevex.app.data.auth

data class SendMessageResponse(
    val ok: Boolean = false,
    val message: MessageDto? = null,
    val error: String? = null,
)
