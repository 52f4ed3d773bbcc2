/*
 * Sets the shared showLeave flag to true each time it is invoked.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class ShowLeaveAction(
    private val showLeave: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showLeave.value = true
    }
}
