/*
 * Calls onBack and then onSearchInChat, in that order, on every invoke.
 */
package ru.pelvevex.app.ui.screens

internal class AltBackAndSearchAction(private val onBack: () -> Unit, private val onSearchInChat: () -> Unit) : () -> Unit {
    override fun invoke() { onBack(); onSearchInChat() }
}
