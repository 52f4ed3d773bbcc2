/*
 * Callable that hides the wall plus menu by clearing its shared flag.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class WallPlusMenuClose(private val plusMenu: MutableState<Boolean>) : () -> Unit {
    override fun invoke() { plusMenu.value = false }
}
