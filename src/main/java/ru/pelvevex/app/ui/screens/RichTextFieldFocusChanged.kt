package ru.pelvevex.app.ui.screens

import androidx.compose.ui.focus.FocusState

/**
 * Adapts a Compose FocusState callback to a plain Boolean callback.
 */
internal class RichTextFieldFocusChanged(
    private val onFocusChanged: (Boolean) -> Unit,
) : (FocusState) -> Unit {
    /**
     * Passes only isFocused onward and drops the rest of FocusState.
     */
    override fun invoke(it: FocusState) = onFocusChanged(it.isFocused)
}
