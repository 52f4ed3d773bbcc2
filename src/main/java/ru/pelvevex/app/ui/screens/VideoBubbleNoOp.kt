package ru.pelvevex.app.ui.screens

// Пустое действие для VideoBubble.
internal object VideoBubbleNoOp : () -> Unit {
    /**
     * Does nothing; one shared instance for every use.
     */
    override fun invoke() = Unit
}
