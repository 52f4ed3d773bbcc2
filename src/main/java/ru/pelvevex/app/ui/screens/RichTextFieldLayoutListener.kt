/*
 * Copies each reported text layout into shared state, replacing the previous one, so readers see
 * the latest.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.TextLayoutResult

internal class RichTextFieldLayoutListener(
    private val layoutState: MutableState<TextLayoutResult?>,
) : (TextLayoutResult) -> Unit {
    override fun invoke(result: TextLayoutResult) {
        layoutState.value = result
    }
}
