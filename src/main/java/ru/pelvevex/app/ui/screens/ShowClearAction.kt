/*
 * Sets the shared showClear flag to true each time it is invoked.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class ShowClearAction(
    private val showClear: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showClear.value = true
    }
}
