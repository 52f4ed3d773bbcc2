/*
 * Hides the menu by setting its flag to false, then runs the block callback.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class UserRowBlockAction(
    private val onBlock: () -> Unit,
    private val menu: MutableState<Boolean>,
) : () -> Unit {

    override fun invoke() {
        menu.value = false
        onBlock()
    }
}
