package ru.pelvevex.app.ui.screens

internal class SizeFlyoutPickAction(
    private val state: RichFieldState,
    private val key: String,
    private val onPick: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        // "m" — размер по умолчанию: храним как пустой атрибут.
        state.setAttr("size", if (key == "m") "" else key)
        // Runs after the attribute is written, so the callback sees the new size.
        onPick()
    }
}
