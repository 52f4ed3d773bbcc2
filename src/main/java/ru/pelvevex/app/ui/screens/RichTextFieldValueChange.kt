/*
 * Forwards each new TextFieldValue from the field straight to state.onValueChange.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.ui.text.input.TextFieldValue

/** Передаёт изменения поля в состояние. */
internal class RichTextFieldValueChange(
    private val state: RichFieldState,
) : (TextFieldValue) -> Unit {
    /**
     * The same value object is passed on without changes, and the result of onValueChange is
     * returned.
     */
    override fun invoke(value: TextFieldValue) = state.onValueChange(value)
}
