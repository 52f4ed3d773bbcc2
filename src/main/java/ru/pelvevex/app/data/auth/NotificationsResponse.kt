/*
 * Carries notifications plus an unread count and ttlHours, which defaults to 24.
 */
package ru.pelvevex.app.data.auth

data class NotificationsResponse(val ok: Boolean = false, val unread: Int = 0, val ttlHours: Int = 24, val notifications: List<NotificationDto> = emptyList(), val error: String? = null)
