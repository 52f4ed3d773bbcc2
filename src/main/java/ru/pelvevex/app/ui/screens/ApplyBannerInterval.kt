package ru.pelvevex.app.ui.screens

import ru.pelvevex.app.data.auth.AuthRepository

/** Применить интервал смены баннеров (секунды). */
internal suspend fun applyBannerInterval(repo: AuthRepository, chatId: Long, sec: Int) {
  // Sends sec unchanged and updates no local state here.
  repo.setBannerInterval(chatId, sec)
}
