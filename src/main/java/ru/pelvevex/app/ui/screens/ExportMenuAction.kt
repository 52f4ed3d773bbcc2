/*
 * Passes the menu state and false to setMenuOpen first, then runs the export callback, on each
 * invocation.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class ExportMenuAction(
    private val onExport: () -> Unit,
    private val menu: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        setMenuOpen(menu, false)
        onExport()
    }
}
