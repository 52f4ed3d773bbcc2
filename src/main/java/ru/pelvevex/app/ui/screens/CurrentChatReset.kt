package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import ru.pelvevex.app.data.auth.Realtime

/** Clears only this thread's live-chat hint, leaving another chat's value alone. */
internal class CurrentChatReset(
    private val vid: String,
    private val chatId: Long,
) : DisposableEffectResult {
    /**
     * Compare each field before clearing it, so values already set by another chat survive.
     */
    override fun dispose() {
        if (Realtime.currentChatVid == vid) Realtime.currentChatVid = null
        if (Realtime.currentChatId == chatId) Realtime.currentChatId = 0L
    }
}
