/*
 * Event type plus the acting user's name, id and avatar; every field has a default.
 */
package ru.pelvevex.app.data.auth

data class RealtimeNotification(
    val type: String = "",
    val actorName: String = "",
    val actorPelvevexId: String = "",
    val actorAvatarUrl: String? = null,
)
