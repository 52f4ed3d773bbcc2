/*
 * Story summary: total and unseen counts plus an optional cover URL.
 */
package ru.pelvevex.app.data.auth

data class StoryMeDto(
    val storiesCount: Int = 0,
    val unseenCount: Int = 0,
    val coverUrl: String? = null,
)
