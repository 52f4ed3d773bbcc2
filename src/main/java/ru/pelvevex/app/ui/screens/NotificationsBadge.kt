package ru.pelvevex.app.ui.screens

import android.content.Context
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import ru.pelvevex.app.data.auth.ApiResult
import ru.pelvevex.app.data.auth.AuthRepository

/**
 * Счётчик непрочитанных уведомлений для точки на сердечке в верхней панели.
 *
 * The server count is loaded by [refresh]; live events add to it through [bump]
 * (AppLive.bumpUnreadNotif); opening the notifications screen resets it with [clear].
 */
object NotificationsBadge {
    private val _unread = MutableStateFlow(0)
    val unread: StateFlow<Int> = _unread

    /** Takes the server's unread count; a failed request leaves the current value. */
    suspend fun refresh(ctx: Context) {
        val r = AuthRepository(ctx).myNotifications()
        if (r is ApiResult.Ok) _unread.value = r.data.unread.coerceAtLeast(0)
    }

    /** One more unread notification, received live. */
    fun bump() {
        _unread.value = _unread.value + 1
    }

    /** Everything read. */
    fun clear() {
        _unread.value = 0
    }
}
