package ru.pelvevex.app.ui.screens

// Пустое действие для StickerBubble.
internal object StickerBubbleNoOp1 : () -> Unit {
    /**
     * Does nothing; kept separate from StickerBubbleNoOp2 as its own object.
     */
    override fun invoke() = Unit
}
