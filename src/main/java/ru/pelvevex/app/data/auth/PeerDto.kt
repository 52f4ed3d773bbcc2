package ru.pelvevex.app.data.auth

/** Короткий DTO собеседника. */
data class PeerDto(val id: Long = 0, val name: String = "", val pelvevexId: String = "", val avatarUrl: String? = null)
