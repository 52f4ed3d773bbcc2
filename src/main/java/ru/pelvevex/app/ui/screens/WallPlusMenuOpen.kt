/*
 * Callable that shows the wall plus menu by setting its shared flag.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class WallPlusMenuOpen(private val plusMenu: MutableState<Boolean>) : () -> Unit {
    override fun invoke() { plusMenu.value = true }
}
