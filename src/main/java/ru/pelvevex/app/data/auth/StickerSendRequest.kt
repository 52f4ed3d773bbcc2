/*
 * Carries one sticker url string; nothing here checks its format.
 */
package ru.pelvevex.app.data.auth

data class StickerSendRequest(val url: String)
