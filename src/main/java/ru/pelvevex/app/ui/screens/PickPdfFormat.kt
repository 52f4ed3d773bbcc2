/*
 * Adapts a format-pick callback into a no-argument action that chooses PDF.
 */
package ru.pelvevex.app.ui.screens

private class PickPdfFormat(private val onPick: (ExportFormat) -> Unit) : () -> Unit {
    override operator fun invoke() = onPick(ExportFormat.PDF)
}
