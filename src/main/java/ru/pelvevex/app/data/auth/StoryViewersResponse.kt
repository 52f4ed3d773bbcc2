/*
 * Carries an ok flag, the viewer list and optional error text, defaulting to false and empty.
 */
package ru.pelvevex.app.data.auth

data class StoryViewersResponse(
    val ok: Boolean = false,
    val viewers: List<StoryViewerDto> = emptyList(),
    val error: String? = null,
)
