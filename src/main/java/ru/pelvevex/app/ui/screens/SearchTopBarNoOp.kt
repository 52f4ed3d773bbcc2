package ru.pelvevex.app.ui.screens

// Пустое действие для SearchTopBar.
internal object SearchTopBarNoOp : () -> Unit {
    /**
     * Returns Unit and does nothing; one instance serves every caller.
     */
    override fun invoke() = Unit
}
