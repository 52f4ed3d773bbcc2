package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType

/** On drag start: remember dragging state and fire a haptic pulse. */
private class DragStartFeedback(
    private val haptics: HapticFeedback,
    private val dragging: MutableState<Boolean>,
) : () -> Unit {
    /**
     * Sets the flag before the pulse; DragReleaseHandler clears it again on drag end.
     */
    override fun invoke() {
        dragging.value = true
        haptics.performHapticFeedback(HapticFeedbackType.LongPress)
    }
}
