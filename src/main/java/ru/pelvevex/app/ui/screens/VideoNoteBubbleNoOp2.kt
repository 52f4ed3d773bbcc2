package ru.pelvevex.app.ui.screens

// Пустое действие для VideoNoteBubble.
internal object VideoNoteBubbleNoOp2 : () -> Unit {
    /**
     * Does nothing; a separate object from the other VideoNoteBubble no-ops.
     */
    override fun invoke() = Unit
}
