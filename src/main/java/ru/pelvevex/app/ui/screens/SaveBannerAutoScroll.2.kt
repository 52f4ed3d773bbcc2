package ru.pelvevex.app.ui.screens

import ru.pelvevex.app.data.auth.AuthRepository

/**
 * The result of setBannerAutoScroll is returned unchanged to the caller.
 */
internal suspend fun saveBannerAutoScroll(repo: AuthRepository, chatId: Long, enabled: Boolean) = repo.setBannerAutoScroll(chatId, enabled)
