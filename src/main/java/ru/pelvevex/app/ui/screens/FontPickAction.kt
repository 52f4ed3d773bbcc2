package ru.pelvevex.app.ui.screens

// «sans» — шрифт по умолчанию, сохраняется как пустое значение.
internal class FontPickAction(
    private val state: RichFieldState,
    private val key: String,
    private val onPick: () -> Unit,
) : (() -> Unit) {
    override fun invoke() {
        // Only the exact key "sans" becomes empty; every other key is stored unchanged.
        state.setAttr("font", if (key == "sans") "" else key)
        onPick()
    }
}
