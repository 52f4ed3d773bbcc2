/*
 * Pairs a banner id with its URL, and every field has a default.
 */
package ru.pelvevex.app.data.auth

data class GroupBannerDto(
    val id: Long = 0,
    val url: String = "",
)
