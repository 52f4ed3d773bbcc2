package ru.pelvevex.app.data.stickers

import ru.pelvevex.app.data.auth.ApiResult
import ru.pelvevex.app.data.auth.AuthRepository

/** The sticker catalog: the packs come with the sticker state; the last list is kept for lookups by url. */
object StickerRepo {
    @Volatile var cached: List<StickerPack> = emptyList()
        private set

    /** The packs of the catalog, or the last known list when the request fails. */
    suspend fun packs(repo: AuthRepository): List<StickerPack> =
        when (val r = repo.stickerState()) {
            is ApiResult.Ok -> r.data.packs.also { cached = it }
            is ApiResult.Err -> cached
        }
}
