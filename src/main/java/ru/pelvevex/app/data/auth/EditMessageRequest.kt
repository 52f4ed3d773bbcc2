package ru.pelvevex.app.data.auth

/** Новый текст редактируемого сообщения. */
data class EditMessageRequest(val body: String)
