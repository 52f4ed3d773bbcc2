/*
 * Wraps jumpAndBlink as an (Int) -> Unit callback that holds the scope, rows, list state, blink
 * animation and highlight states, so a caller passes only a message id.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.lazy.LazyListState

internal class JumpBlinkAction(
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val rows: androidx.compose.runtime.State<List<ChatRow>>,
    private val listState: LazyListState,
    private val blink: Animatable<Float, AnimationVector1D>,
    private val highlightDayKey: androidx.compose.runtime.MutableState<String?>,
    private val highlightMsgId: androidx.compose.runtime.MutableState<Int?>
) : (Int) -> Unit {
    override fun invoke(id: Int) {
        // Ids of zero or below are ignored, so nothing scrolls or blinks for them.
        if (id > 0) jumpAndBlink(scope, rows, listState, blink, highlightDayKey, highlightMsgId, id)
    }
}
