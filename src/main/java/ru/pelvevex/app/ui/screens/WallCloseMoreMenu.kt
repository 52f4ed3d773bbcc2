/*
 * Callback writing false to the shared menu flag; WallOpenMoreMenu writes true to the same kind of
 * state.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

/** Закрыть более-меню. */
private class WallCloseMoreMenu(
    private val moreMenu: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() { moreMenu.value = false }
}
