/*
 * Describes one story: its media, size, counters, timing and liked, seen and highlight flags.
 */
package ru.pelvevex.app.data.auth

/**
 * Each field has a default; kind defaults to photo.
 */
data class StoryDto(
    val id: Long = 0L,
    val kind: String = "photo",
    val mediaUrl: String = "",
    val posterUrl: String? = null,
    val width: Int = 0,
    val height: Int = 0,
    val durationSec: Int = 0,
    val viewsCount: Int = 0,
    val likesCount: Int = 0,
    val liked: Boolean = false,
    val createdAt: String? = null,
    val expiresAt: String? = null,
    val inHighlight: Boolean = false,
    val seen: Boolean = false,
)
