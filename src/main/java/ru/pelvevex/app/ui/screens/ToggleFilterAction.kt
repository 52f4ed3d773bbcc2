/*
 * A no-argument callback that flips the held Boolean filter-expanded state each time it runs.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

private class ToggleFilterAction(
    private val filterExpandedState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        filterExpandedState.value = !filterExpandedState.value
    }
}
