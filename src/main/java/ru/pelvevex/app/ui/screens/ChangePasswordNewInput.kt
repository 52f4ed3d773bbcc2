/*
 * Callback storing each edit of the new password in newState for ChangePasswordSubmit.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class ChangePasswordNewInput(
    private val newState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        newState.value = value
    }
}
