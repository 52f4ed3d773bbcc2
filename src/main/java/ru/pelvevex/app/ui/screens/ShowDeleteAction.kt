/*
 * Sets the shared showDelete flag to true each time it is invoked.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class ShowDeleteAction(
    private val showDelete: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showDelete.value = true
    }
}
