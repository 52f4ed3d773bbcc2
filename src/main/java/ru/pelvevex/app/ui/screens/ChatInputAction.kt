/*
 * Routes an input-bar button press to one of four callbacks based on the integer mode fixed at
 * construction.
 */
package ru.pelvevex.app.ui.screens

private class ChatInputAction(
    private val mode: Int,
    private val onTogglePanel: () -> Unit,
    private val onOpenEmoji: () -> Unit,
    private val onHideKeyboard: () -> Unit,
    private val onShowKeyboard: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        // Mode 2, -1 or any value other than 0, 1 and 3 falls through to showing the keyboard.
        when (mode) {
            0 -> onTogglePanel()
            1 -> onOpenEmoji()
            3 -> onHideKeyboard()
            else -> onShowKeyboard()
        }
    }
}
