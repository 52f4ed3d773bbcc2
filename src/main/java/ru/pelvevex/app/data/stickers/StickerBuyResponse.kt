package ru.pelvevex.app.data.stickers

/**
 * vcoins is the balance left after the purchase; read it only when ok.
 */
data class StickerBuyResponse(
    val ok: Boolean = false,
    val vcoins: Int = 0,
    val error: String? = null,
)
