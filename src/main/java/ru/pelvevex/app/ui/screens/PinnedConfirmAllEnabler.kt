/*
 * Callable that sets the shared confirm-all state to true and never resets it.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

// Включает флаг подтверждения «для всех».
internal class PinnedConfirmAllEnabler(private val confirmAll: MutableState<Boolean>) : () -> Unit {
    override fun invoke() { confirmAll.value = true }
}
