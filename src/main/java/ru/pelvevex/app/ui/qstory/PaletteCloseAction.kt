/*
 * Closes the palette by passing false to onPaletteOpen on every call.
 */
package ru.pelvevex.app.ui.qstory

internal class PaletteCloseAction(private val onPaletteOpen: (Boolean) -> Unit) : () -> Unit {
                override fun invoke() { onPaletteOpen(false) }
            }
