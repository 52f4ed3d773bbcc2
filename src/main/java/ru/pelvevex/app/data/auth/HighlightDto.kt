/*
 * Describes one highlight by id, title, count and optional cover URL; every field has a default.
 */
package ru.pelvevex.app.data.auth

data class HighlightDto(
    val id: Long = 0L,
    val title: String = "",
    val count: Int = 0,
    val coverUrl: String? = null
)
