/*
 * Wraps a list of highlights with an ok flag and optional error; ok defaults to false.
 */
package ru.pelvevex.app.data.auth

data class HighlightsResponse(
    val ok: Boolean = false,
    val highlights: List<HighlightDto> = emptyList(),
    val error: String? = null
)
