/*
 * Receives realtime deletion events and passes their ids to the view model only when the event's
 * chat id equals its current chat id, converting each id to Long and then to Int.
 */
package ru.pelvevex.app.ui.screens

import kotlinx.coroutines.flow.FlowCollector
import ru.pelvevex.app.data.auth.RealtimeDeleted

internal class RemoteDeletedCollector<T>(private val vm: ChatViewModel) : FlowCollector<RealtimeDeleted> {
    override suspend fun emit(value: RealtimeDeleted) {
        if (value.chatId == vm.currentChatId()) vm.onRemoteDeleted(value.ids.map { it.toLong().toInt() })
    }
}
