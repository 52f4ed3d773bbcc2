/*
 * Returns each chat's chatId, for use as a list key.
 */
package ru.pelvevex.app.ui.screens

import ru.pelvevex.app.data.auth.ChatSummaryDto

internal object ChatIdSelector: Function1<ChatSummaryDto, Any> {
  override operator fun invoke(it: ChatSummaryDto): Any = it.chatId
}
