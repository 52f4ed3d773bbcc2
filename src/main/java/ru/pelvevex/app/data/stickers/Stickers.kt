package ru.pelvevex.app.data.stickers

import ru.pelvevex.app.data.auth.ApiConfig

/** Делает абсолютный URL стикера из относительного пути (с ведущим слэшем или без). */
fun absStickerUrl(p: String): String =
    if (p.startsWith("http")) p else ApiConfig.at(if (p.startsWith("/")) "https://messenger.example$p" else "https://messenger.example/$p")

/**
 * Находит стикерпак по url стикера.
 * Сравниваем и по полному url, и по хвосту после /stickers/.
 */
fun List<StickerPack>.packOfUrl(url: String): StickerPack? {
    // Without "/stickers/" the whole url becomes the key, so the match falls back to a suffix
    // check on the full string.
    val key = url.substringAfterLast("/stickers/", url)
    // When several packs end with the same tail, the first pack in the list wins.
    return firstOrNull { pack ->
        pack.stickers.any { it.fullUrl == url || it.url.endsWith(key) || it.fullUrl.endsWith(key) }
    }
}

/** One sticker of a pack: [url] as the catalog gives it, [fullUrl] absolute. */
data class StickerItem(val id: String = "", val name: String = "", val url: String = "", val fullUrl: String = "")

/** A sticker pack; unlocked when [isFree] or bought (its id in the owned list). */
data class StickerPack(
    val id: String = "",
    val name: String = "",
    val price: Int = 0,
    val isFree: Boolean = false,
    val count: Int = 0,
    val stickers: List<StickerItem> = emptyList(),
) {
    /** The pack's picture: its first sticker. */
    val avatarUrl: String get() = stickers.firstOrNull()?.fullUrl.orEmpty()
}
