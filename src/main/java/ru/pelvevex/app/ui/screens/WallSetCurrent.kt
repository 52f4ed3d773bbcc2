/*
 * Callback storing the picked tab index in shared Int state, so composables reading current
 * recompose.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

/** Сменить текущую вкладку стены. */
private class WallSetCurrent(
    private val current: MutableState<Int>,
) : (Int) -> Unit {
    override fun invoke(i: Int) { current.value = i }
}
