/*
 * Result for one highlight: title, author and stories; by default ok is false and stories is
 * empty.
 */
package ru.pelvevex.app.data.auth

data class HighlightStoriesResponse(
    val ok: Boolean = false,
    val title: String = "",
    val author: StoryAuthorInfo = StoryAuthorInfo(),
    val stories: List<StoryDto> = emptyList(),
    val error: String? = null
)
