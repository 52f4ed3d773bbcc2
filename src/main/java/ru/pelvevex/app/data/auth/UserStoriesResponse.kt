package ru.pelvevex.app.data.auth

/** Ответ со всеми сторис одного автора. */
data class UserStoriesResponse(
    val ok: Boolean = false,
    val author: StoryAuthorInfo = StoryAuthorInfo(),
    val stories: List<StoryDto> = emptyList(),
    val error: String? = null,
)
