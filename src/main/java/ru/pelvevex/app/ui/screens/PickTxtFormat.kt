/*
 * Adapts a format-pick callback into a no-argument action that chooses TXT.
 */
package ru.pelvevex.app.ui.screens

private class PickTxtFormat(private val onPick: (ExportFormat) -> Unit) : () -> Unit {
    override operator fun invoke() = onPick(ExportFormat.TXT)
}
