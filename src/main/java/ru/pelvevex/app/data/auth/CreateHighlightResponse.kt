/*
 * Result of making a highlight: ok flag, new highlight id, or error text.
 */
package ru.pelvevex.app.data.auth

data class CreateHighlightResponse(val ok: Boolean = false, val highlightId: Long = 0, val error: String? = null)
