/*
 * Flips the styles panel: setStyles gets the inverse of the current visibility, so true becomes
 * false.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class StylesToggle(
    private val lastStyleAtState: MutableState<Long>,
    private val showStylesState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() = setStyles(lastStyleAtState, showStylesState, !showStylesState.value)
}
