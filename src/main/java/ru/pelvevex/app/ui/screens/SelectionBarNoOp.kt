package ru.pelvevex.app.ui.screens

// Пустое действие для SelectionBar.
internal object SelectionBarNoOp : () -> Unit {
    /**
     * Does nothing; the same object is shared wherever it is passed.
     */
    override fun invoke() = Unit
}
