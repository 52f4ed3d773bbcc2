/*
 * Callable that passes sliding and false to setSlidingState each time it runs.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

class SlidingEnd(
    private val sliding: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        setSlidingState(sliding, false)
    }
}
