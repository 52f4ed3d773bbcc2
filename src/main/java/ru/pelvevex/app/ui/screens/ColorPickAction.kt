/*
 * Callback that writes its fixed hex string as the colour attribute, then calls onPick. The hex
 * string is passed through without any check.
 */
package ru.pelvevex.app.ui.screens

// цвета
internal class ColorPickAction(
    private val state: RichFieldState,
    private val hex: String,
    private val onPick: () -> Unit,
) : (() -> Unit) {
    override fun invoke() {
        state.setAttr("color", hex)
        onPick()
    }
}
