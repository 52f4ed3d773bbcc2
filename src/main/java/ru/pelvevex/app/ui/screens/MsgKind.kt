/*
 * Enumerates eight message kinds: text, media, files, system notices, stickers and stories.
 */
package ru.pelvevex.app.ui.screens

enum class MsgKind { TEXT, PHOTO, VOICE, VIDEO, FILE, SYSTEM, STICKER, STORY }
