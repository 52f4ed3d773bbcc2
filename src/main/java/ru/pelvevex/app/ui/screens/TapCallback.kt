package ru.pelvevex.app.ui.screens

import androidx.compose.ui.geometry.Offset

/** Класс для колбэка без параметров. */
internal class TapCallback(
    private val callback: () -> Unit
) : (Offset) -> Unit {
    /**
     * The tap offset is discarded and only the callback runs.
     */
    override fun invoke(offset: Offset) = callback()
}
