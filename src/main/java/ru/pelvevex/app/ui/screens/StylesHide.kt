/*
 * Always hides the styles panel by passing false to setStyles with both shared states.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class StylesHide(
    private val lastStyleAtState: MutableState<Long>,
    private val showStylesState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() { setStyles(lastStyleAtState, showStylesState, false) }
}
