/*
 * Reply carrying an invite token and its URL, plus optional error text.
 */
package ru.pelvevex.app.data.auth

data class InviteResponse(
    val ok: Boolean = false,
    val token: String = "",
    val url: String = "",
    val error: String? = null
)
