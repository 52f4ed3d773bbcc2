/*
 * Maps a list index to a content type by applying the given function to that chat.
 */
package ru.pelvevex.app.ui.screens

import ru.pelvevex.app.data.auth.ChatSummaryDto

class ChatContentTypeLookup(
    private val contentType: Function1<ChatSummaryDto, Any?>,
    private val items: List<ChatSummaryDto>
) : Function1<Int, Any?> {
  override operator fun invoke(index: Int): Any? = contentType.invoke(items.get(index))
}
