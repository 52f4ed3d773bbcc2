/*
 * Confirms the folder name dialog, passing on the current name with leading and trailing
 * whitespace removed.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class FolderNameDialogConfirmAction(
    private val onConfirm: (String) -> Unit,
    private val nameState: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        onConfirm(nameState.value.trim())
    }
}
