/*
 * Adapts a format-pick callback into a no-argument action that chooses HTML.
 */
package ru.pelvevex.app.ui.screens

private class PickHtmlFormat(private val onPick: (ExportFormat) -> Unit) : () -> Unit {
    override operator fun invoke() = onPick(ExportFormat.HTML)
}
