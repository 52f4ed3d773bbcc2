package ru.pelvevex.app.data.stickers

/** One-field body naming the pack to buy. */
data class StickerBuyRequest(val packId: String)
