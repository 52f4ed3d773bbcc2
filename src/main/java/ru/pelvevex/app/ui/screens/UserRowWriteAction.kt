/*
 * Hides the menu by setting its flag to false, then runs the write callback.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class UserRowWriteAction(
    private val onWrite: () -> Unit,
    private val menu: MutableState<Boolean>,
) : () -> Unit {

    override fun invoke() {
        menu.value = false
        onWrite()
    }
}
