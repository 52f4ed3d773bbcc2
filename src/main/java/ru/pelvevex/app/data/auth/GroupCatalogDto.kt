/*
 * Describes one catalog group; alias, avatar and location may be null, and joinMode defaults to
 * "open".
 */
package ru.pelvevex.app.data.auth

data class GroupCatalogDto(
    val chatId: Long = 0,
    val title: String = "",
    val alias: String? = null,
    val avatarUrl: String? = null,
    val country: String? = null,
    val city: String? = null,
    val membersCount: Int = 0,
    val joinMode: String = "open",
)
