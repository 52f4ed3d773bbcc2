package ru.pelvevex.app.data.auth

/** Квитанция «прочитано до N». */
data class RealtimeRead(val chatId: Long, val lastReadId: Long)
