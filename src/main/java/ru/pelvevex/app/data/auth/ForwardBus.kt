package ru.pelvevex.app.data.auth

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** Посредник между выбором сообщений для пересылки и выбором чата.
 *  Хранит список id выбранных сообщений и превью. */
object ForwardBus {
    private val _pending = MutableStateFlow<ForwardPending?>(null)
    val pending: StateFlow<ForwardPending?> = _pending

    /**
     * Replaces any earlier selection; only one pending forward is held.
     */
    fun set(messageIds: List<Long>, preview: String) {
        _pending.value = ForwardPending(messageIds, preview)
    }

    /**
     * Null means nothing is waiting to be forwarded.
     */
    fun clear() {
        _pending.value = null
    }
}
