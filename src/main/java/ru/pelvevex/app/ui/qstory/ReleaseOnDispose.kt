/*
 * Compose disposable-effect result that releases the given MediaMetadataRetriever when the effect
 * leaves composition or its keys change.
 */
package ru.pelvevex.app.ui.qstory

import android.media.MediaMetadataRetriever
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope

/** Освобождает ретривер при уходе экрана. */
class ReleaseOnDispose(
    private val scope: DisposableEffectScope,
    private val retriever: MediaMetadataRetriever,
) : DisposableEffectResult {
    override fun dispose() {
        // runCatching swallows any exception from release, so disposal never throws.
        runCatching { retriever.release() }
    }
}
