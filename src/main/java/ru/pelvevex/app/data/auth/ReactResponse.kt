/*
 * Carries an ok flag, a reactions list defaulting to empty, and optional error.
 */
package ru.pelvevex.app.data.auth

data class ReactResponse(val ok: Boolean = false, val reactions: List<ReactionDto> = emptyList(), val error: String? = null)
