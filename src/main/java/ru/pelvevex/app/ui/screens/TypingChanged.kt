/*
 * Copies each reported typing flag straight into the typing state.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

/** Оновлює стан «друкує». */
private class TypingChanged(
    private val typing: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(on: Boolean) { typing.value = on }
}
