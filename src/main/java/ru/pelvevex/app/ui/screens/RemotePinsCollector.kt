/*
 * Applies realtime pin updates to the view model, but only for events whose chatId matches the
 * currently open chat.
 */
package ru.pelvevex.app.ui.screens

import kotlinx.coroutines.flow.FlowCollector
import ru.pelvevex.app.data.auth.RealtimePins

class RemotePinsCollector(
    private val vm: ChatViewModel,
) : FlowCollector<RealtimePins> {
    override suspend fun emit(value: RealtimePins) {
        // Each of the three id lists is converted element by element to Int before being passed
        // on.
        if (value.chatId == vm.currentChatId()) vm.onRemotePins(
            value.pinnedMessageIds.map { it.toInt() },
            value.adminPinnedMessageIds.map { it.toInt() },
            value.myPinnedMessageIds.map { it.toInt() },
        )
    }
}
