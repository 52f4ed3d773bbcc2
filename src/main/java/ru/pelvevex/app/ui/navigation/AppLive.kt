package ru.pelvevex.app.ui.navigation

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import ru.pelvevex.app.ui.screens.NotificationsBadge

/**
 * Живое состояние приложения: какой чат сейчас открыт и счётчики непрочитанного, которые растут
 * от realtime-событий, пока списки не перезагружены с сервера.
 *
 * The open-chat fields are written by the chat screen while it is shown and read by the realtime
 * collector in [PelvevexNavHost], which skips the banner for that chat. Null means no chat is open.
 */
object AppLive {
    /** PelveVex id of the partner of the open personal chat, or null. */
    @Volatile
    var openChatPartner: String? = null

    /** Id of the open chat (personal or group), or null. */
    @Volatile
    var openChatId: Long? = null

    private val _unreadChats = MutableStateFlow<Map<Long, Int>>(emptyMap())

    /** Messages received live per chat id since the last server load; absent means zero. */
    val unreadChats: StateFlow<Map<Long, Int>> = _unreadChats

    /** One more unread message in [chatId]. Example: {5=1} becomes {5=2}; {} becomes {5=1}. */
    fun bumpUnread(chatId: Long) {
        val cur = _unreadChats.value
        _unreadChats.value = cur + (chatId to (cur[chatId] ?: 0) + 1)
    }

    /** One more unread notification; the counter itself lives in [NotificationsBadge]. */
    fun bumpUnreadNotif() {
        NotificationsBadge.bump()
    }
}
