package ru.pelvevex.app.ui.screens

import android.content.Context

import ru.pelvevex.app.data.auth.ApiResult
import ru.pelvevex.app.data.auth.AuthRepository
import ru.pelvevex.app.data.stickers.VCoins

/** Обновляет счётчик VCoin из состояния стикеров; неуспешный ответ игнорируется. */
internal suspend fun loadVCoinBalance(ctx: Context) {
    // Builds a new repository per call; on failure VCoins keeps its previous value.
    val repo = AuthRepository(ctx)
    when (val r = repo.stickerState()) {
        is ApiResult.Ok -> VCoins.set(r.data.vcoins)
        else -> { /* silent */ }
    }
}
