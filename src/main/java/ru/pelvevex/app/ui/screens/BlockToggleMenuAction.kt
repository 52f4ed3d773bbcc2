/*
 * Sets the menu flag to false, then flips the blocked flag, so repeated invocations alternate
 * blocking between true and false.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class BlockToggleMenuAction(
    private val menu: MutableState<Boolean>,
    private val blocked: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        menu.value = false
        blocked.value = !blocked.value
    }
}
