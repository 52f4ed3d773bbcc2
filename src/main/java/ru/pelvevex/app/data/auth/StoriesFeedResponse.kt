/*
 * Stories feed result: authors defaults to an empty list, ok and hasMore to false, me and error to
 * null.
 */
package ru.pelvevex.app.data.auth

data class StoriesFeedResponse(
    val ok: Boolean = false,
    val me: StoryMeDto? = null,
    val authors: List<StoryAuthorDto> = emptyList(),
    val hasMore: Boolean = false,
    val error: String? = null,
)
