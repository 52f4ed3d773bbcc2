/*
 * Passes remotely edited messages to the view model only when the edit's chat matches the
 * currently open chat. Other edits are dropped.
 */
package ru.pelvevex.app.ui.screens

import kotlinx.coroutines.flow.FlowCollector
import ru.pelvevex.app.data.auth.RealtimeEdited

internal class RemoteEditCollector(private val vm: ChatViewModel) : FlowCollector<RealtimeEdited> {
  override suspend fun emit(edited: RealtimeEdited) {
    if (edited.chatId == vm.currentChatId()) vm.onRemoteEdited(edited.message)
  }
}
