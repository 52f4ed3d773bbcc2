/*
 * Stores edited text cut to 32 characters; a 40-character paste keeps only its first 32.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class FolderNameDialogNameChange(
    private val nameState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        nameState.value = value.take(32)
    }
}
