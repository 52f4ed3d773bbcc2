package ru.pelvevex.app.data.auth

/** Универсальный ответ сервера: {ok, error?, code?}. */
data class OkResponse(val ok: Boolean = false, val error: String? = null, val code: String? = null)
