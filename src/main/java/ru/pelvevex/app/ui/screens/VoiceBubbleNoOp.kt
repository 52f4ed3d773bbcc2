package ru.pelvevex.app.ui.screens

// Пустое действие для VoiceBubble.
internal object VoiceBubbleNoOp : () -> Unit {
    /**
     * Does nothing; one shared instance for every use.
     */
    override fun invoke() = Unit
}
