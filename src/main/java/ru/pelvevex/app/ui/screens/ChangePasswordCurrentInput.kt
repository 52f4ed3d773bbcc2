/*
 * Callback storing each edit of the current password in currentState, which ChangePasswordSubmit
 * reads on submit.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class ChangePasswordCurrentInput(
    private val currentState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        currentState.value = value
    }
}
