/*
 * Generic reply holding a success flag plus optional message, error and code strings.
 */
package ru.pelvevex.app.data.auth

data class MessageResponse(
    val ok: Boolean = false,
    val message: String? = null,
    val error: String? = null,
    val code: String? = null
)
