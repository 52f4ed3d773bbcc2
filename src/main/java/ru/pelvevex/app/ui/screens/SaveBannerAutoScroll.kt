/*
 * Suspends while passing chatId and enabled unchanged to repo.setBannerAutoScroll.
 */
package ru.pelvevex.app.ui.screens

import ru.pelvevex.app.data.auth.AuthRepository

internal suspend fun saveBannerAutoScroll(repo: AuthRepository, chatId: Long, enabled: Boolean) { repo.setBannerAutoScroll(chatId, enabled) }
