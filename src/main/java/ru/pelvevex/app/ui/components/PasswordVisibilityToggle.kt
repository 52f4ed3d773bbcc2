/*
 * Each call flips a shared boolean visibility state, so an instance can serve directly as a plain
 * click callback.
 */
package ru.pelvevex.app.ui.components

import androidx.compose.runtime.MutableState

class PasswordVisibilityToggle(private val visibleState: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        toggleVisible()
    }

    private fun toggleVisible() {
        visibleState.value = !visibleState.value
    }
}
