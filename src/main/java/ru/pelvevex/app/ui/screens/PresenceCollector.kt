/*
 * Forwards realtime presence changes, online flag and last seen time, to the chat view model for
 * one tracked pelvevexId.
 */
package ru.pelvevex.app.ui.screens

import kotlinx.coroutines.flow.FlowCollector

import ru.pelvevex.app.data.auth.RealtimePresence

internal class PresenceCollector(private val pelvevexId: String, private val vm: ChatViewModel) : FlowCollector<RealtimePresence> {
    override suspend fun emit(value: RealtimePresence) {
        // Presence updates for any other pelvevexId are dropped.
        if (value.pelvevexId == pelvevexId) vm.onPresence(value.online, value.lastSeenIso)
    }
}
