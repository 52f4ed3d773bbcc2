/*
 * Result of posting a story: ok flag, story id, media URL, or error text.
 */
package ru.pelvevex.app.data.auth

data class CreateStoryResponse(
    val ok: Boolean = false,
    val storyId: Long = 0,
    val mediaUrl: String = "",
    val error: String? = null,
)
