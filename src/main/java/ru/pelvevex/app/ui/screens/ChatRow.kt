package ru.pelvevex.app.ui.screens

/** A chat row: one message, or several messages of an album shown together. */
class ChatRow(val msgs: List<Msg>) {
  /**
   * msgs must never be empty; first() throws, and key depends on it.
   */
  val first: Msg get() = msgs.first()
  val isAlbum: Boolean get() = msgs.size > 1
  val key: Any get() = if (isAlbum) "g:${first.groupId}:${first.id}" else first.id
}
