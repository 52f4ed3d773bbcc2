/*
 * Collects realtime group events and triggers a group refresh in the chat view model.
 */
package ru.pelvevex.app.ui.screens

import kotlinx.coroutines.flow.FlowCollector

import ru.pelvevex.app.data.auth.RealtimeGroup

internal class GroupRealtimeCollector(private val groupChatId: Long, private val vm: ChatViewModel) : FlowCollector<RealtimeGroup> {
    override suspend fun emit(value: RealtimeGroup) {
        // Events for other chats or of other types are ignored.
        if (value.chatId == groupChatId && (value.type == "group_updated" || value.type == "group_members")) {
            vm.refreshGroup()
        }
    }
}
