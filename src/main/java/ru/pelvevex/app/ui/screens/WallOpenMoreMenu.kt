/*
 * Callback writing true to the shared menu flag, the counterpart of WallCloseMoreMenu, which
 * writes false.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

/** Открыть меню действий стены. */
private class WallOpenMoreMenu(
    private val moreMenu: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() { moreMenu.value = true }
}
