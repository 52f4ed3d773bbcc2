/*
 * Callback that clears the colour attribute of the rich field state, then calls onPick.
 */
package ru.pelvevex.app.ui.screens

// сброс цвета: пустое значение атрибута
internal class ColorClearAction(
    private val state: RichFieldState,
    private val onPick: () -> Unit,
) : (() -> Unit) {
    override fun invoke() {
        state.setAttr("color", "")
        onPick()
    }
}
