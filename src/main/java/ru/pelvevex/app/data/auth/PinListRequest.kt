package ru.pelvevex.app.data.auth

/** {pinned:bool} */
data class PinListRequest(val pinned: Boolean)
