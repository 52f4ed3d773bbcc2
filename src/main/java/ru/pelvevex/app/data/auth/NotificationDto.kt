/*
 * Carries one notification's fields; every field has a default, so it constructs without
 * arguments.
 */
package ru.pelvevex.app.data.auth

data class NotificationDto(
    val id: Long = 0,
    val type: String = "",
    val actorName: String = "",
    val actorPelvevexId: String = "",
    val actorAvatarUrl: String? = null,
    val data: String? = null,
    val createdAt: String? = null,
    val read: Boolean = false,
)
