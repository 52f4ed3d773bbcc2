package ru.pelvevex.app.ui.screens

// Пустое действие для StickerBubble.
internal object StickerBubbleNoOp2 : () -> Unit {
    /**
     * Does nothing; a distinct object from StickerBubbleNoOp1.
     */
    override fun invoke() = Unit
}
