package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

// Сигналим ленте обновить кольца «непросмотрено» при уходе из просмотра.
internal class StoryViewedDisposable(
    private val seenSomething: MutableState<Boolean>,
) : DisposableEffectResult {
    /**
     * Runs on leaving the viewer, and the feed is bumped only if something was seen.
     */
    override fun dispose() {
        if (seenSomething.value) StoriesBus.bump()
    }
}
