/*
 * Forwards realtime read receipts to the view model, ignoring any whose chat is not the one
 * currently open.
 */
package ru.pelvevex.app.ui.screens

import kotlinx.coroutines.flow.FlowCollector
import ru.pelvevex.app.data.auth.RealtimeRead

internal class PeerReadCollector(private val vm: ChatViewModel) : FlowCollector<RealtimeRead> {
  override suspend fun emit(read: RealtimeRead) {
    if (read.chatId == vm.currentChatId()) vm.onPeerRead(read.lastReadId)
  }
}
