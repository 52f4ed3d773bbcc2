/*
 * Reply saying whether an alias is valid and free, with optional reason or error.
 */
package ru.pelvevex.app.data.auth

data class AliasFreeResponse(
    val ok: Boolean = false,
    val valid: Boolean = false,
    val free: Boolean = false,
    val reason: String? = null,
    val error: String? = null,
)
