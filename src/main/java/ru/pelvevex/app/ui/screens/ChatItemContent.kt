/*
 * Draws one lazy list item: the chat at the given index through rowOf, then a divider beneath it.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.material3.Divider

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import ru.pelvevex.app.data.auth.ChatSummaryDto

class ChatItemContent(
    private val items: List<ChatSummaryDto>,
    private val rowOf: @Composable (ChatSummaryDto) -> Unit
) {
  @Composable
  operator fun invoke(
      scope: LazyItemScope,
      index: Int
  ) {
    // An index outside items makes this lookup throw.
    val chat = items.get(index)
    rowOf(chat)
    // Drawn after every row, including the last one.
    Divider()
  }
}
