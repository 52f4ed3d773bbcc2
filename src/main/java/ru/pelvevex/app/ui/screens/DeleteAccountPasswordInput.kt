/*
 * Callback storing each edit of the password field in passState, which DeleteAccountConfirm later
 * reads.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class DeleteAccountPasswordInput(
    private val passState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        passState.value = value
    }
}
