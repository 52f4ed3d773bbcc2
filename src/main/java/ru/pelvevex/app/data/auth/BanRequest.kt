package ru.pelvevex.app.data.auth

/** true bans the member, false lifts the ban. */
data class BanRequest(val ban: Boolean)
