package ru.pelvevex.app.ui.screens

import ru.pelvevex.app.data.auth.InviteInfoResponse
import ru.pelvevex.app.data.auth.UserDto

/**
 * A small in-memory cache of resolved link cards.
 *
 * Split by payload kind: [InviteInfoResponse] for group-invite cards, [UserDto] for
 * contact cards.
 */
internal object CardCache {
    /**
     * HashMap and HashSet are not synchronized; use from one thread or lock externally.
     */
    val invites = HashMap<String, InviteInfoResponse>()
    val users = HashMap<String, UserDto>()
    val failed = HashSet<String>() // keys whose resolution failed
}
