/*
 * Takes the start offset a gesture reports, ignores it, and runs onStart.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.ui.geometry.Offset

private class DragDividerStartCallback(
    private val onStart: () -> Unit,
) : (Offset) -> Unit {
    override fun invoke(startOffset: Offset) = onStart()
}
