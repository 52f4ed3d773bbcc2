/*
 * Confirm callback that passes the password in passState, read when invoked, to onConfirm.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class DeleteAccountConfirm(
    private val onConfirm: (String) -> Unit,
    private val passState: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        onConfirm(passState.value)
    }
}
