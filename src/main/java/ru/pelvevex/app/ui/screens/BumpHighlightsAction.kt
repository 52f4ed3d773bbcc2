/*
 * Exposes HighlightsBus.bump as one shared no-argument function object.
 */
package ru.pelvevex.app.ui.screens

internal object BumpHighlightsAction : () -> Unit {
    override fun invoke() = HighlightsBus.bump()
}
