/*
 * Callback that stores its fixed alignment value in the rich field state, then runs onPick.
 */
package ru.pelvevex.app.ui.screens

// Блок выравнивания: выбрать.
internal class AlignPickAction(
    private val state: RichFieldState,
    private val align: String,
    private val onPick: () -> Unit,
) : (() -> Unit) {
    override fun invoke() {
        state.setAlign(align)
        // onPick runs after setAlign, so it already sees the new alignment.
        onPick()
    }
}
