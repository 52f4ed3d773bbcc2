/*
 * Maps a list index to a key by applying the given key function to that chat.
 */
package ru.pelvevex.app.ui.screens

import ru.pelvevex.app.data.auth.ChatSummaryDto

class ChatKeyLookup(
    private val key: Function1<ChatSummaryDto, Any>,
    private val items: List<ChatSummaryDto>
) : Function1<Int, Any> {
  override operator fun invoke(index: Int): Any = key.invoke(items.get(index))
}
