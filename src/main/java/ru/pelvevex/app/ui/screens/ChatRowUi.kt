/*
 * Holds display-ready values for one chat entry, including a styled last-message preview and
 * preformatted time text.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.ui.text.AnnotatedString

/**
 * Optional fields default to false, 0 or null, so callers may omit them.
 */
data class ChatRowUi(
  val chatId: Long,
  val name: String,
  val pelvevexId: String,
  val avatarUrl: String?,
  val last: AnnotatedString,
  val time: String,
  val unread: Int,
  val mine: Boolean,
  val pinned: Boolean = false,
  val muted: Boolean = false,
  val blocked: Boolean = false,
  val read: Boolean = false,
  val mutedUntil: Long = 0L,
  val stickerUrl: String? = null,        // sticker preview of the last message
)
