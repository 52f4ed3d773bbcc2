/*
 * Sticker state reply; absent fields default to false, 0, empty list or null.
 */
package ru.pelvevex.app.data.stickers

data class StickerStateResponse(
    val ok: Boolean = false,
    val vcoins: Int = 0,
    val ownedPackIds: List<String> = emptyList(),
    val error: String? = null,
)
