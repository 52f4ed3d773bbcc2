package ru.pelvevex.app.data.auth

/** Ввод статус — ивент «печатает…». */
data class RealtimeTyping(val chatId: Long, val fromPelvevexId: String, val fromName: String, val action: String)
