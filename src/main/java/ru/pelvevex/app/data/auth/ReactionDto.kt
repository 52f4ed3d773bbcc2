/*
 * One emoji's reaction count on a message, and whether the user reacted.
 */
package ru.pelvevex.app.data.auth

data class ReactionDto(
    val emoji: String = "",
    val count: Int = 0,
    val mine: Boolean = false,
)
